/*
 * Drives one channel session. Load announces the channel, then, on the main thread, awaits the
 * publication from the loader. A failure goes to the endpoint controller, an offline channel only
 * gets a live-check event, and a live one starts analytics and the endpoints. Cancel tears all of
 * these down.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.analytics2.AnalyticsTracker
import com.valsafen.android.internal.contentplayer.PlayerHost
import com.valsafen.android.internal.endpoint.ChannelMode
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.theolive.ChannelEvent
import com.valsafen.android.internal.theolive.LiveCheckEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One THEOlive channel played: its publication is loaded, then (when live) its endpoints play through [onSource] while
 * [analytics] reports the session; an offline channel plays nothing, a failed load is the player's error.
 */
internal class TheoLiveSessionController(
    private val valsaFen: PlayerHost,
    config: THEOLiveConfig,
    lifecycleManager: LifeCycleRegistry,
    private val loader: PublicationLoader,
    private val analytics: AnalyticsTracker,
    onSource: (SourceDescription) -> Unit,
) {
    /**
     * Main.immediate runs launched work at once when already on the main thread, and the
     * SupervisorJob keeps a failing child from cancelling the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private val endpoints = LiveEndpointController(valsaFen, scope, onSource)

    /**
     * Reads the endpoint controller's bad-network mode, and switches it on or off.
     */
    var badNetworkMode: Boolean
        get() = endpoints.badNetworkMode
        set(value) = if (value) endpoints.enterBadNetworkMode() else endpoints.exitBadNetworkMode()

    fun load(channelId: String) {
        valsaFen.dispatchEvent(ChannelEvent(channelId))
        scope.launch {
            val publication = try {
                loader.load(channelId)
            } catch (e: Exception) {
                return@launch endpoints.fail(e)
            }
            if (publication.mode == ChannelMode.OFFLINE) {
                valsaFen.dispatchEvent(LiveCheckEvent(channelId))
                return@launch
            }
            analytics.start(publication)
            endpoints.start(publication)
        }
    }

    fun cancel() {
        // The scope is cancelled first, so a load still in flight cannot start analytics or the
        // endpoints after they are stopped.
        scope.cancel()
        endpoints.stop()
        analytics.stop()
    }
}
