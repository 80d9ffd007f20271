/*
 * Routes a source whose first entry carries a Google DAI configuration through a stream request.
 * setSource builds an ads loader on the container, asks IMA for the stream, and a coroutine waits
 * for the stream player's URL before it hands the stream, or the given description if the request
 * fails, to the routing player underneath. Once the loader yields a stream manager, its ad events
 * pass through toAd, which keeps one ad per IMA ad and one break per pod offset, and they set
 * currentPod, which answers every ad query. resetStream tears all of this down before each new
 * source and on destroy.
 */
package com.valsafen.android.internal.ads.dai

import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.Ad as ImaAd
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.CuePoint
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiLiveConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.ads.ima.ImaAdBreakImpl
import com.valsafen.android.internal.ads.ima.ImaAdEventDispatcher
import com.valsafen.android.internal.ads.ima.ImaAdImpl
import com.valsafen.android.internal.collections.SourceTypes
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.ssai.AdsImpl
import com.valsafen.android.internal.util.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Google DAI in the player's stack: a source with a Google DAI configuration is requested from DAI as a stream (on
 * demand by its content source and video ids, live by its asset key), and the stream's URL, which DAI hands to the
 * stream player, plays on the backing player (if the stream fails, the source as given). The stream's ad events are
 * the player's ads' events.
 */
internal class GoogleDaiIntegrationImpl(
    ads: AdsImpl,
    private val container: FrameLayout
) : RoutingPlayer(EmptyContentPlayer()), GoogleDaiIntegration, AdsIntegration, RoutableIntegration,
    AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    override val type: IntegrationType
        get() = IntegrationType.GOOGLE_DAI

    private val imaSdkFactory = ImaSdkFactory.getInstance()
    private val eventDispatcher = ImaAdEventDispatcher(ads)
    private val streamPlayer = DaiVideoStreamPlayer(this)
    /**
     * Main.immediate runs a launched block at once on the main thread, up to its first suspension,
     * which is the await of the stream URL.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var adsLoader: AdsLoader? = null
    private var streamManager: StreamManager? = null
    private var streamJob: Job? = null
    /**
     * Ads of one pod share one break because breaks are keyed by the pod's time offset.
     */
    private val pods = HashMap<Double, ImaAdBreakImpl>()
    /**
     * Repeated events of one IMA ad give the same player ad.
     */
    private val imaAds = HashMap<ImaAd, ImaAdImpl>()
    private var currentPod: ImaAdBreakImpl? = null

    /**
     * Setting null throws NullPointerException through the !!.
     */
    override var backingPlayer: ContentPlayer?
        get() = player
        set(value) = swapPlayer(value!!)

    override val cuePoints: List<CuePoint>
        get() = streamManager?.cuePoints ?: emptyList()

    override fun setup() {}

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // The reset comes first, so a URL still awaited for the last source, along with that
        // source's manager and loader, cannot reach the new one.
        resetStream()
        // Only the first source's SSAI is read, so a null description, one with no sources, or
        // another SSAI kind plays as given.
        val dai = description?.sources?.firstOrNull()?.ssai as? GoogleDaiConfiguration
        if (dai == null) {
            super.setSource(description, config, callback)
            return
        }
        // The URL is taken before the request, so the URL that the stream player later receives
        // completes it.
        val url = streamPlayer.expectUrl()
        val loader = imaSdkFactory.createAdsLoader(
            container.context, imaSdkFactory.createImaSdkSettings(),
            ImaSdkFactory.createStreamDisplayContainer(container, streamPlayer)
        )
        loader.addAdsLoadedListener { loaded ->
            streamManager = loaded.streamManager.also {
                it.addAdEventListener(this)
                it.addAdErrorListener(this)
                // The listeners are added before init(), so the manager's events from then on
                // reach onAdEvent and onAdError.
                it.init()
            }
        }
        loader.addAdErrorListener { event ->
            onAdError(event)
            // Completing with null makes the awaiting job fall back to the given description.
            url.complete(null)
        }
        // Any configuration that is not live is requested as on demand.
        loader.requestStream(
            if (dai is GoogleDaiLiveConfiguration) imaSdkFactory.createLiveStreamRequest(dai.assetKey)
            else imaSdkFactory.createVodStreamRequest((dai as GoogleDaiVodConfiguration).contentSourceId, dai.videoId)
        )
        adsLoader = loader
        // The caller's callback goes on only from here, so it answers only once the stream URL, or
        // its failure, is known.
        streamJob = scope.launch {
            val src = url.await()
            val stream = src?.let {
                // The stream keeps the given text tracks, and its source type is guessed from the
                // URL alone.
                SourceDescription(listOf(TypedSource(it, SourceTypes.guessSourceTypeFromUrl(it))), description.textTracks)
            }
            super.setSource(stream ?: description, config, callback)
        }
    }

    override fun onAdEvent(adEvent: AdEvent) {
        val ad = adEvent.ad?.let(::toAd)
        // STARTED makes the ad's break current and AD_BREAK_ENDED clears it.
        when (adEvent.type) {
            AdEvent.AdEventType.STARTED -> currentPod = ad?.adBreak
            AdEvent.AdEventType.AD_BREAK_ENDED -> currentPod = null
            else -> {}
        }
        eventDispatcher.dispatchAdEvent(adEvent.type, ad, adEvent.adData)
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        eventDispatcher.dispatchAdError(adErrorEvent.error, null, null)
    }

    // The player's ad of an IMA ad, in the break of its pod
    private fun toAd(imaAd: ImaAd): ImaAdImpl = imaAds.getOrPut(imaAd) {
        val podInfo = imaAd.adPodInfo
        // The break's offset is truncated to whole seconds, so 12.7 gives 12, while the map key
        // keeps 12.7.
        val pod = pods.getOrPut(podInfo.timeOffset) {
            ImaAdBreakImpl(podInfo.timeOffset.toInt(), AdIntegrationKind.GOOGLE_DAI).also { it.setAdPodInfo(podInfo) }
        }
        // The ad fills slot adPosition minus one, so position 1 fills slot 0.
        ImaAdImpl(imaAd, pod, AdIntegrationKind.GOOGLE_DAI).also { pod.setAd(podInfo.adPosition - 1, it) }
    }

    // The ads are part of the stream: none to schedule or skip
    override fun schedule(adDescription: AdDescription) {}

    override fun skip() {}

    override fun getCurrentAds(): List<Ad> = currentPod?.ads ?: emptyList()

    override val currentAdBreak: AdBreak?
        get() = currentPod

    override val scheduledAds: List<Ad>
        get() = emptyList()

    override val isAdPlaying: Boolean
        get() = currentPod != null

    /**
     * The job is cancelled first so that no stale URL sets a source; then IMA's manager and loader
     * are freed and the ads are forgotten.
     */
    private fun resetStream() {
        streamJob?.cancel()
        streamJob = null
        streamPlayer.stopListening()
        streamManager?.destroy()
        streamManager = null
        adsLoader?.release()
        adsLoader = null
        pods.clear()
        imaAds.clear()
        currentPod = null
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        resetStream()
        super.destroy(force, callback)
    }
}
