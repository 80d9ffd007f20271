/*
 * Adapts a swappable InternalCastIntegration to the public Chromecast interface, sending every
 * query and command to whichever integration is attached and falling back to false, null or
 * UNAVAILABLE when none is. Assigning castIntegration moves the STATECHANGE and ERROR listeners
 * and the stored connection callback from the old integration to the new one. Listeners registered
 * on this object therefore keep getting events across swaps. After each assignment it dispatches a
 * state-change event if the visible state differs, and re-dispatches any error the new integration
 * already holds.
 */
package com.valsafen.android.internal.chromecast

import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.Chromecast
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.ChromecastEvent
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.chromecast2.ErrorEvent
import com.valsafen.android.internal.chromecast2.StateChangeEvent
import java.util.Date

class ChromecastImpl : EventDispatcherImpl<ChromecastEvent<*>>(), Chromecast {
    var castIntegration: InternalCastIntegration? = null
        set(value) {
            // Read through getState() before the swap, so a missing old integration counts as
            // UNAVAILABLE.
            val oldState = state
            if (field != null) {
                field?.apply {
                    removeEventListener(ChromecastEventTypes.STATECHANGE, forwardChromecastEvent)
                    removeEventListener(ChromecastEventTypes.ERROR, forwardChromecastEvent)
                    setConnectionCallback(null)
                }
            }
            field = value
            if (field != null) {
                field?.apply {
                    addEventListener(ChromecastEventTypes.STATECHANGE, forwardChromecastEvent)
                    addEventListener(ChromecastEventTypes.ERROR, forwardChromecastEvent)
                    setConnectionCallback(callback)
                }
            }
            // Example: replacing null with an integration that reports CONNECTED turns UNAVAILABLE
            // into CONNECTED, so exactly one STATECHANGE is dispatched.
            if (state !== oldState) {
                dispatchEvent(StateChangeEvent(ChromecastEventTypes.STATECHANGE, Date(), state))
            }
            // Runs on every assignment, so re-assigning an integration that still holds an error
            // dispatches that error again.
            field?.error?.let {
                dispatchEvent(ErrorEvent(ChromecastEventTypes.ERROR, Date(), it))
            }
        }

    // Re-dispatches events of the cast integration on this object
    private val forwardChromecastEvent: EventListener<ChromecastEvent<*>> =
        EventListener { event -> dispatchEvent(event) }

    /**
     * Kept here so the setter can hand it to integrations attached later, not just the current
     * one.
     */
    private var callback: ChromecastConnectionCallback? = null

    val castStrategy: CastStrategy?
        get() = castIntegration?.castStrategy

    override fun isCasting(): Boolean {
        return castIntegration?.isCasting ?: false
    }

    override fun getError(): CastError? {
        return castIntegration?.error
    }

    override fun getReceiverName(): String? {
        return castIntegration?.receiverName
    }

    override fun getState(): PlayerCastState {
        return castIntegration?.state ?: PlayerCastState.UNAVAILABLE
    }

    override fun start() {
        castIntegration?.start()
    }

    override fun join() {
        castIntegration?.join()
    }

    override fun leave() {
        castIntegration?.leave()
    }

    fun exit() {
        castIntegration?.exit()
    }

    override fun stop() {
        castIntegration?.stop()
    }

    override fun setConnectionCallback(callback: ChromecastConnectionCallback?) {
        // Stored before forwarding so the callback survives when no integration is attached yet.
        this.callback = callback
        castIntegration?.setConnectionCallback(callback)
    }
}
