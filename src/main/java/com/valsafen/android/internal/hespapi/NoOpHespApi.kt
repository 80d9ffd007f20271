/*
 * Implements HespApi with no behavior: listeners are ignored and never called, goLive does
 * nothing, isLive always reports false and getManifest returns no manifest.
 */
package com.valsafen.android.internal.hespapi

import com.valsafen.android.api.hesp.HespApi
import org.json.JSONObject

/**
 * A [HespApi] implementation that does nothing.
 */
class NoOpHespApi : HespApi {

    override fun addEventListener(eventListener: HespApi.EventListener) {
        // no-op
    }

    override fun removeEventListener(eventListener: HespApi.EventListener) {
        // no-op
    }

    override fun goLive() {
        // no-op
    }

    override fun isLive(): Boolean = false

    override fun getManifest(): JSONObject? = null
}
