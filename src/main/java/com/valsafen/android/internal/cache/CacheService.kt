package com.valsafen.android.internal.cache

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.valsafen.android.internal.cacheservice.CachingService

/**
 * The Android service that runs the caching tasks in the foreground while they load; each command reaches its one
 * CachingService.
 */
class CacheService : Service() {
    private val cachingService by lazy { CachingService(this, this) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = cachingService.onStartCommand(intent)

    companion object {
        @JvmStatic
        fun startCaching(context: Context, id: String) = send(context, id, "start")

        @JvmStatic
        fun pauseCaching(context: Context, id: String) = send(context, id, "pause")

        private fun send(context: Context, id: String, command: String) {
            context.startService(Intent(context, CacheService::class.java).putExtra("taskId", id).putExtra("cacheCommand", command))
        }
    }
}
