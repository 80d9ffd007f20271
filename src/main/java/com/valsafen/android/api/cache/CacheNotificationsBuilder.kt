package com.valsafen.android.api.cache

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat

/**
 * Lets the app change the cache's notification channel and notifications; null shows none. By default each builder
 * is taken as given.
 */
interface CacheNotificationsBuilder {
    fun createNotificationChannel(builder: NotificationChannelCompat.Builder): NotificationChannelCompat.Builder? = builder

    fun createProgressNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder): NotificationCompat.Builder? =
        builder

    fun createStatusNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder): NotificationCompat.Builder? =
        builder
}
