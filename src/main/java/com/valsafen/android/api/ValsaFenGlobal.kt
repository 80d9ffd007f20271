package com.valsafen.android.api

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.internal.cache.CacheImpl

/**
 * What the player SDK keeps for the whole app: its offline cache. One per app.
 */
class ValsaFenGlobal private constructor(context: Context) {
    val cache: Cache = CacheImpl(context)

    companion object {
        private var sharedInstance: ValsaFenGlobal? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): ValsaFenGlobal =
            sharedInstance ?: ValsaFenGlobal(context.applicationContext).also { sharedInstance = it }
    }
}
