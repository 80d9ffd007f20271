/*
 * Presents a single HespApi whose target can be swapped at runtime. Calls go to the current
 * context, and one internal relay listener, registered only on the current context, passes its
 * events to every listener added here. Listeners therefore survive context switches without
 * registering again.
 */
package com.valsafen.android.internal.hespapi

import com.valsafen.android.api.hesp.HespApi
import org.json.JSONObject

internal class ForwardingHespApi(
    context: HespApi
) : HespApi {

    private val listeners = mutableListOf<HespApi.EventListener>()

    private var currentContext = context

    // Forwards events of the current context to the registered listeners
    private val forwardingEventListener = object : HespApi.EventListener {
        override fun onGoLive() {
            listeners.forEach(HespApi.EventListener::onGoLive)
        }

        override fun onLatencyRecoverySeek() {
            listeners.forEach(HespApi.EventListener::onLatencyRecoverySeek)
        }
    }

    init {
        context.addEventListener(forwardingEventListener)
    }

    override fun addEventListener(eventListener: HespApi.EventListener) {
        listeners.add(eventListener)
    }

    override fun removeEventListener(eventListener: HespApi.EventListener) {
        listeners.remove(eventListener)
    }

    fun setCurrentContext(newContext: HespApi) {
        val current = currentContext
        // Returning early for the same instance avoids detaching and re-attaching the relay
        // listener.
        if (newContext === current) {
            return
        }
        // Detaching from the old context first stops its events from reaching the listeners.
        current.removeEventListener(forwardingEventListener)
        this.currentContext = newContext
        newContext.addEventListener(forwardingEventListener)
    }

    fun getCurrentContext(): HespApi = currentContext

    override fun goLive() = currentContext.goLive()

    override fun isLive(): Boolean =currentContext.isLive()

    override fun getManifest(): JSONObject? = currentContext.getManifest()

    fun destroy() {
        // After destroy, neither the listeners nor the last context remain linked to this object.
        listeners.clear()
        currentContext.removeEventListener(forwardingEventListener)
    }
}
