package com.valsafen.android.internal.ads.ima

import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.ssai.AdsImpl
import com.valsafen.android.internal.util.ResultCallback

/**
 * Google IMA in the player's stack: the ad tags scheduled go to the cue-point scheduler, and each one due is requested
 * from IMA by the ads controller, whose ads play over the content in the player's [container]. In a break, play and
 * pause are the ads'; each new backing player goes to the scheduler and the controller.
 */
internal class GoogleImaIntegrationImpl(
    ads: AdsImpl,
    network: InterceptableNetwork,
    contentPlayerRegistry: ContentPlayerRegistry,
    container: FrameLayout
) : RoutingPlayer(EmptyContentPlayer()), GoogleImaIntegration, AdsIntegration, RoutableIntegration {
    /**
     * Always GOOGLE_IMA, whatever player is routed to.
     */
    override val type: IntegrationType
        get() = IntegrationType.GOOGLE_IMA

    /**
     * One factory makes both the controller's settings and every ads request.
     */
    private val imaSdkFactory = ImaSdkFactory.getInstance()
    private val controller = ImaAdsController(
        player, ads, network, contentPlayerRegistry, container, container, imaSdkFactory.createImaSdkSettings()
    )
    /**
     * Each due tag gets a fresh AdsRequest carrying only its URL.
     */
    private val scheduler = AdCuePointScheduler(player) { adTag ->
        val request = imaSdkFactory.createAdsRequest()
        request.adTagUrl = adTag
        controller.requestAds(request, null)
    }

    override var backingPlayer: ContentPlayer?
        get() = player
        set(value) {
            // The routing target changes first, so `player` already returns the new one when the
            // controller and scheduler take it. A null value throws here.
            swapPlayer(value!!)
            controller.contentPlayer = value
            scheduler.setPlayer(value)
        }

    /**
     * Nothing to set up: the controller and scheduler are built with the object.
     */
    override fun setup() {}

    override fun schedule(adDescription: AdDescription) {
        // Descriptions of other ad integrations are ignored.
        if (adDescription is GoogleImaAdDescription) scheduler.scheduleAd(adDescription.timeOffset, adDescription.sources)
    }

    override fun skip() = controller.skipAd()

    /**
     * Outside a pod this is an empty list, never null.
     */
    override fun getCurrentAds(): List<Ad> = controller.getCurrentPod()?.ads ?: emptyList()

    override val currentAdBreak: AdBreak?
        get() = controller.getCurrentPod()

    // IMA tells the ads of a tag only once it is requested
    override val scheduledAds: List<Ad>
        get() = emptyList()

    override val isAdPlaying: Boolean
        get() = controller.isAdBreakActive()

    /**
     * During a break, play resumes the ads instead of the content.
     */
    override fun play() = if (controller.isAdBreakActive()) controller.resumeAdsFromPlayer() else super.play()

    override fun pause() = if (controller.isAdBreakActive()) controller.pauseAdsFromPlayer() else super.pause()

    // A new source drops the pods of the last; the tags scheduled stay due
    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // The controller is reset before the content player takes the new source.
        controller.reset()
        super.setSource(description, config, callback)
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // Ads and cue points stop before the content player is destroyed.
        controller.release()
        scheduler.reset()
        super.destroy(force, callback)
    }
}
