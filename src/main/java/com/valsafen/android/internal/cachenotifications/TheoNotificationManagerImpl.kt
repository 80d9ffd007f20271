/*
 * Creates the media downloader notification channel once, on construction, and then forwards
 * notify and cancel calls to NotificationManagerCompat. The channel id matches the one
 * CacheNotifierImpl passes to its notification builders, so those notifications belong to this
 * channel. The CacheNotificationsBuilder may customize the channel builder, or return null so that
 * no channel is registered.
 */
package com.valsafen.android.internal.cachenotifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager

internal class TheoNotificationManagerImpl(context: Context, notificationBuilder: CacheNotificationsBuilder): TheoNotificationManager {
    /**
     * Importance the channel starts with before any customization is applied.
     */
    private val defaultImportance = NotificationManagerCompat.IMPORTANCE_DEFAULT

    // notification interaction
    private var notificationManagerCompat: NotificationManagerCompat
    init {
        notificationManagerCompat = NotificationManagerCompat.from(context)

        // construct media downloader channel builder
        val mediaDownloaderChannelBuilder =
            NotificationChannelCompat.Builder("valsafen_mediadownloader", defaultImportance)
        mediaDownloaderChannelBuilder.setName(context.getString(R.string.theo_cache_notifications_channel_name))
        mediaDownloaderChannelBuilder.setDescription(context.getString(R.string.theo_cache_notifications_channel_description))

        // apply customization to the builder and construct media downloader channel
        val mediaDownloaderChannel = notificationBuilder.createNotificationChannel(mediaDownloaderChannelBuilder)?.build()

        // add media cacher notification channel but only if customization did not return null
        if (mediaDownloaderChannel!=null) {
            // NotificationManagerCompat ignores channel creation below Android 8.0, where channels
            // do not exist.
            notificationManagerCompat.createNotificationChannel(mediaDownloaderChannel)
        }
    }


    override fun notify(id: Int, notification: Notification) {
        // Posting under an id that is already shown replaces that notification.
        notificationManagerCompat.notify(id, notification)
    }

    override fun cancel(id: Int) {
        notificationManagerCompat.cancel(id)
    }
}
