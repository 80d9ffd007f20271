/*
 * Turns caching-task updates into device notifications: an ongoing progress notification while a
 * task loads, and a status notification for any other status. Each notification starts from
 * defaults and passes through the CacheNotificationsBuilder, which may adjust it or return null to
 * suppress it. It is then posted via TheoNotificationManager. SharedPreferences keeps the next
 * notification id and each progress notification's first-shown time. The task's notification ids
 * must be set before onProgress, onTaskStatusChange or the clear methods, because those methods
 * dereference the ids with !!.
 */
package com.valsafen.android.internal.cachenotifications

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager
import kotlin.math.roundToInt

/**
 * Device notifications manager.
 */
internal class CacheNotifierImpl(private val context: Context,
                                 private val notificationBuilder: CacheNotificationsBuilder,
                                 private val sharedPref: SharedPreferences = context.getSharedPreferences(context.resources.getString(R.string.cache_pref_key), Context.MODE_PRIVATE),
                                 private val notificationManager: TheoNotificationManager = TheoNotificationManagerImpl(context, notificationBuilder)
) : CacheNotifier {

    companion object {
        /**
         * Key of the id that the next generateNotificationId call returns.
         */
        private const val NEXT_NOTIFICATION_ID_KEY = "nextNotificationId"
        /**
         * First id handed out when no counter is stored yet.
         */
        private const val NOTIFICATION_ID_INITIALIZER = 555
        /**
         * Prefix of the timestamp key; appending progress id 556 gives
         * progressNotificationTimestamp556.
         */
        private const val PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX = "progressNotificationTimestamp"
    }

    /**
     * Statuses without their own branch, such as LOADING, get the default title.
     */
    fun getStatusTitle(task: CachingTask): String {
        return when (task.status) {
            CachingTaskStatus.IDLE -> context.getString(R.string.theo_download_paused_status_title)
            CachingTaskStatus.ERROR -> context.getString(R.string.theo_download_failed_status_title)
            CachingTaskStatus.DONE -> context.getString(R.string.theo_download_finished_status_title)
            CachingTaskStatus.EVICTED -> context.getString(R.string.theo_download_stopped_status_title)
            else -> context.getString(R.string.theo_download_default_status_title)
        }
    }


    /**
     * Builds the notification without posting it, and returns null when the customization hook
     * returns null.
     */
    override fun createProgressNotification(task: CachingTask): Notification? {
        // A cached fraction of 0.426 becomes 42.6 and rounds to 43, which is used for both the
        // text and the progress bar.
        val progressPercent = (task.percentageCached * 100).roundToInt()

        // Preserve the creation time of the notification, i.e. don't reset the value on every download progress change.
        var timestamp = sharedPref.getLong(
            PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId,
            -1
        )
        // A negative value means no timestamp is stored for this id yet, since -1 is the default
        // for a missing key.
        if (timestamp < 0) {
            timestamp = System.currentTimeMillis() // first time - creating notification
            val editor = sharedPref.edit()
            editor.putLong("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.progressNotificationId}", timestamp)
            // apply updates the in-memory preferences at once, so the next progress call reads
            // this value and the when-time stays fixed across updates.
            editor.apply()
        }


        // Create progress notification
        val builder = NotificationCompat.Builder(context, "valsafen_mediadownloader")
            .setSmallIcon(R.drawable.ic_stat_cloud_download)
            .setContentTitle(context.getString(R.string.theo_download_progress_title))
            .setContentText(context.getString(R.string.theo_download_status_percentage, progressPercent))
            .setProgress(100, progressPercent, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setWhen(timestamp)

        // apply user customization
        val progressNotificationBuilder = notificationBuilder.createProgressNotificationBuilder(task, builder)

        // return notification
        return progressNotificationBuilder?.build()
    }

    override fun onProgress(task: CachingTask) {
        // Posting again under the same id replaces the earlier progress notification, and
        // alert-once keeps these updates silent.
        createProgressNotification(task)?.also { notification ->
            notificationManager.notify(task.progressNotificationId!!, notification)
        }
    }

    override fun onTaskStatusChange(task: CachingTask) {
        // onProgress covers LOADING, so only other statuses get a status notification, posted
        // under an id separate from the progress one.
        if (task.status != CachingTaskStatus.LOADING) {
            // Create status notification
            val builder = NotificationCompat.Builder(context, "valsafen_mediadownloader")
                .setSmallIcon(when (task.status) {
                    CachingTaskStatus.ERROR -> R.drawable.ic_stat_error
                    else -> R.drawable.ic_stat_cloud_done
                })
                .setContentTitle(getStatusTitle(task))
                .setOngoing(false)

            // apply user customization, show the notification only if it did not return null
            notificationBuilder.createStatusNotificationBuilder(task, builder)?.also { statusBuilder ->
                notificationManager.notify(task.statusNotificationId!!, statusBuilder.build())
            }
        }
    }

    @Synchronized
    override fun generateNotificationId(): Int {
        // @Synchronized keeps the read and the increment together, so callers on this instance get
        // distinct ids: with nothing stored, the first call returns 555 and stores 556.
        val notificationId = sharedPref.getInt(NEXT_NOTIFICATION_ID_KEY, NOTIFICATION_ID_INITIALIZER)
        sharedPref.edit().apply {
            putInt(NEXT_NOTIFICATION_ID_KEY, notificationId + 1)
            apply()
        }
        return notificationId
    }

    override fun clearProgressNotification(task: CachingTask) {
        // Removing the stored timestamp lets a later progress notification with this id start with
        // a fresh creation time.
        notificationManager.cancel(task.progressNotificationId!!)

        sharedPref.edit().apply {
            remove("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.progressNotificationId}")
            apply()
        }
    }

    override fun clearStatusNotification(task: CachingTask) {
        // Cancels under the status id and removes the timestamp key built from that same id.
        notificationManager.cancel(task.statusNotificationId!!)

        sharedPref.edit().apply {
            remove("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.statusNotificationId}")
            apply()
        }
    }
}
