package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.GlobalCast
import com.valsafen.android.api.cast.chromecast.GlobalChromecast
import com.valsafen.android.internal.chromecast.GlobalChromecastImpl

/**
 * Global entry point for accessing global cast features.
 */
class CastProvider private constructor() : GlobalCast {

    /**
     * Returns whatever GlobalChromecastImpl.getInstance supplies, which may be null.
     */
    override fun getChromeCast(): GlobalChromecast? {
        return GlobalChromecastImpl.getInstance()
    }

    companion object {
        /**
         * The lazily created singleton instance.
         */
        @JvmStatic
        val instance: CastProvider by lazy {
            // Created on first access; lazy's default synchronized mode makes only one instance
            // across threads.
            CastProvider()
        }
    }

}
