package com.valsafen.android.internal.cache.notifications

import android.app.Notification
import com.valsafen.android.api.cache.CachingTask

/**
 * The device notifications of the caching tasks: progress while caching, status after.
 */
interface CacheNotifier {
    fun createProgressNotification(task: CachingTask): Notification?

    fun onProgress(task: CachingTask)

    fun onTaskStatusChange(task: CachingTask)

    fun generateNotificationId(): Int

    fun clearProgressNotification(task: CachingTask)

    fun clearStatusNotification(task: CachingTask)
}
