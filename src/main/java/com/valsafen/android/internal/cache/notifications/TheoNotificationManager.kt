package com.valsafen.android.internal.cache.notifications

import android.app.Notification

/**
 * Shows and removes the cache's notifications.
 */
interface TheoNotificationManager {
    fun notify(id: Int, notification: Notification)

    fun cancel(id: Int)
}
