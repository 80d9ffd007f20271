/*
 * Acts as a routed player that starts on an empty player and intercepts sources whose first entry
 * is a THEOlive source. Such a source is handed to a session controller, which later calls back
 * with a concrete source description. That description then goes down the normal setSource path to
 * the backing player. Any other source goes straight through. Only one controller is held at a
 * time, and each setSource or destroy cancels the one before it. Assigning backingPlayer swaps the
 * routed player.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.analytics2.AnalyticsTracker
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.livefallback.PublicationLoader
import com.valsafen.android.internal.livefallback.TheoLiveSessionController
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback

internal class TheoLiveIntegration(
    private val valsaFen: PlayerHost,
    private val lifecycleManager: LifeCycleRegistry
) : RoutingPlayer(EmptyContentPlayer()), RoutableIntegration {
    override val type: IntegrationType
        get() = IntegrationType.THEO_LIVE

    // THEOLiveConfig, either provided by the app, else generate a basic general configuration with user ID
    private var config: THEOLiveConfig = valsaFen.config.theoLiveConfiguration
        ?: THEOLiveConfig.Builder(null, getUserId(), false).build()

    /**
     * Writes go through swapPlayer, so assigning the player already in use does nothing.
     */
    override var backingPlayer: ContentPlayer?
        get() = player
        set(value) = swapPlayer(value!!)

    private val analytics = AnalyticsTracker(valsaFen, config, lifecycleManager)

    val publicationService: PublicationLoader = PublicationLoader(valsaFen)

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        val firstSource = description?.sources?.firstOrNull()
        // Cancelled before the source type is checked, so switching to a non-THEOlive source also
        // stops a pending channel load.
        cancelChannelLoader()
        if (firstSource !is TheoLiveSource) {
            super.setSource(description, config, callback)
            return
        }

        // The lambda's description replaces the outer one. super.setSource and the caller's
        // callback are reached only when the controller calls back.
        loadChannel(firstSource.src) { description ->
            // proceed by passing the value to the backing player
            super.setSource(description, config, callback)
        }
    }

    /**
     * Returns false while no controller exists. The setter likewise does nothing then, so the
     * value is not kept for the next load.
     */
    fun getBadNetworkMode() = channelLoader?.badNetworkMode ?: false

    fun setBadNetworkMode(value: Boolean) {
        channelLoader?.badNetworkMode = value
    }

    private var isSetup = false
    /**
     * Only sets a flag; calls after the first return early.
     */
    override fun setup() {
        if (isSetup) {
            return
        }
        isSetup = true
    }

    private var channelLoader: TheoLiveSessionController? = null
    /**
     * Does not cancel an earlier controller itself. setSource calls cancelChannelLoader first, and
     * load starts before the new controller is stored.
     */
    fun loadChannel(src: String, onSource: (SourceDescription) -> Unit) {
        val loader = TheoLiveSessionController(
            valsaFen, config, lifecycleManager,
            publicationService, analytics, onSource
        )
        loader.load(src)
        channelLoader = loader
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // The pending channel load is stopped before the routers and player are torn down.
        cancelChannelLoader()
        super.destroy(force, callback)
    }

    fun cancelChannelLoader() {
        channelLoader?.cancel()
        channelLoader = null
    }
}
