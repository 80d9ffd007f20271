/*
 * Connects the IMA SDK to the content player. It requests ads through one AdsLoader built on first
 * use, queues further requests and loaded AdsManagers so only one manager is active at a time, and
 * turns IMA ad events into the player's own ad and playback events. Loaded managers either become
 * active at once or wait in pendingAdsManagers until ALL_ADS_COMPLETED or a loader error calls
 * switchToNextAdsManager. Ad breaks live in podsByOffset, keyed by time offset, which both
 * cue-point loading and getOrCreatePod fill. During a break the content container's SurfaceViews
 * are hidden and the ad layout is shown; reset tears all of this down so the next requestAds
 * rebuilds it.
 */
package com.valsafen.android.internal.ads.ima

import android.graphics.Color
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.valsafen.android.ads.ima.R
import com.valsafen.android.api.ads.OmidFriendlyObstruction
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.internal.ads3.AdBeginEventImpl
import com.valsafen.android.internal.ads3.AdBreakBeginEvent
import com.valsafen.android.internal.ads3.AdBreakEndEvent
import com.valsafen.android.internal.ads3.AdClickedEventImpl
import com.valsafen.android.internal.ads3.AdEndEventImpl
import com.valsafen.android.internal.ads3.AdFirstQuartileEventImpl
import com.valsafen.android.internal.ads3.AdLoadedEventImpl
import com.valsafen.android.internal.ads3.AdMidpointEventImpl
import com.valsafen.android.internal.ads3.AdSkipEventImpl
import com.valsafen.android.internal.ads3.AdTappedEventImpl
import com.valsafen.android.internal.ads3.AdThirdQuartileEventImpl
import com.valsafen.android.internal.ads3.AddAdBreakEventImpl
import com.valsafen.android.internal.collections.TimeConverter
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.omid.OmidListener
import com.valsafen.android.internal.omidsupport.OmidImpl
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.event.DurationChangeEventImpl
import com.valsafen.android.internal.event.PauseEvent
import com.valsafen.android.internal.event.PlayEventImpl
import com.valsafen.android.internal.event.PlayingEventImpl
import com.valsafen.android.internal.event.TimeUpdateEventImpl
import com.valsafen.android.internal.ssai.AdsImpl
import java.util.Date

/**
 * Listens to errors and events from every AdsManager it activates, and to OMID obstruction changes
 * so that the IMA display container sees them.
 */
internal class ImaAdsController(
    player: ContentPlayer,
    ads: AdsImpl,
    private val network: InterceptableNetwork,
    private val contentPlayerRegistry: ContentPlayerRegistry,
    private val contentPlayerContainer: FrameLayout,
    private val adsContainer: FrameLayout,
    private val imaSdkSettings: ImaSdkSettings
) : AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, OmidListener {

    /**
     * wasRegistered is read before the flag is cleared, so the second block knows to re-attach. If
     * requestAds has not run yet, no listeners exist, and the new player gets none until
     * requestAds registers them.
     */
    var contentPlayer: ContentPlayer = player
        set(value) {
            // Listeners move over to the new player when they were registered on the old one.
            val wasRegistered = listenersRegistered
            if (wasRegistered) {
                field.removeEventListener(PlayerEventTypes.PLAY, onPlayListener)
                field.removeEventListener(PlayerEventTypes.SEEKED, onSeekedListener)
                field.removeEventListener(PlayerEventTypes.ENDED, onEndedListener)
                listenersRegistered = false
            }
            field = value
            if (wasRegistered && !listenersRegistered) {
                field.addEventListener(PlayerEventTypes.PLAY, onPlayListener)
                field.addEventListener(PlayerEventTypes.SEEKED, onSeekedListener)
                field.addEventListener(PlayerEventTypes.ENDED, onEndedListener)
                listenersRegistered = true
            }
        }

    private val imaSdkFactory = ImaSdkFactory.getInstance()
    private val eventDispatcher = ImaAdEventDispatcher(ads)
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var adDisplayContainer: AdDisplayContainer? = null
    private var adPlayer: AdPlayer? = null
    private var adContainerLayout: FrameLayout? = null
    /**
     * Set when the content player ends and cleared on play or seek. It decides whether
     * onContentResumed restarts content.
     */
    private var contentEnded = false
    private var adPlaybackStarted = false
    private val friendlyObstructions = ArrayList<OmidFriendlyObstruction>()
    /**
     * Ad breaks by time offset in seconds. They come from cue points on load or are created lazily
     * from an ad's pod info.
     */
    private val podsByOffset = HashMap<Double, ImaAdBreakImpl>()
    /**
     * Requests made while another is in flight. Insertion order makes requestNextPendingAds serve
     * them oldest first.
     */
    private val pendingRequests = LinkedHashMap<AdsRequest, AdsRenderingSettings?>()
    /**
     * Managers that loaded while another was active, each with the rendering settings of the
     * request that produced it.
     */
    private val pendingAdsManagers = LinkedHashMap<AdsManager, AdsRenderingSettings?>()
    /**
     * Cast so the controller can register itself as an OmidListener and use the purpose conversion
     * helper.
     */
    private val omid = ads.omid as OmidImpl

    /**
     * True from the moment a request is sent until the loader reports loaded or error. Only one
     * request is sent at a time.
     */
    private var adsRequestPending = false
    /**
     * Rendering settings of the request in flight. The loaded listener reads them to init or queue
     * the resulting manager.
     */
    private var requestRenderingSettings: AdsRenderingSettings? = null
    private var adBreakActive = false
    private var adsPaused = false
    private var currentPod: ImaAdBreakImpl? = null
    private var listenersRegistered = false

    /**
     * Registered from construction, so obstructions added before any ad request are recorded and
     * replayed when the display container is built.
     */
    init {
        omid.addListener(this)
    }

    fun focusAdsManager() {
        adsManager?.focus()
    }

    /**
     * Returns an empty list when no manager is active.
     */
    fun getAdCuePoints(): List<Float> = adsManager?.adCuePoints ?: ArrayList()

    fun getAdProgressInfo() = adsManager?.adProgressInfo

    fun getCurrentPod() = currentPod

    fun getAdPlayerVolume() = adPlayer?.volume

    fun isAdsPaused() = adsPaused

    fun isAdBreakActive() = adBreakActive

    fun getAdPlayerMuted() = adPlayer?.isMuted

    fun isAdPlaybackStarted() = adPlaybackStarted

    /**
     * Does nothing outside a break. Pauses the IMA manager and also the AdPlayer.
     */
    fun pauseAds() {
        if (!adBreakActive) return
        adsManager?.pause()
        adsPaused = true
        adPlayer?.pause()
    }

    /**
     * Does nothing outside a break. adsPaused is not cleared here; only resumeAdsFromPlayer resets
     * it, and while it is set the manager is paused again.
     */
    fun resumeAds() {
        if (!adBreakActive) return
        adsManager?.resume()
        adPlayer?.resume()
        if (adsPaused) adsManager?.pause()
    }

    fun setAdPlaybackStarted(value: Boolean) {
        adPlaybackStarted = value
    }

    /**
     * Detaches and destroys the active manager, then promotes the oldest queued one. If none is
     * queued, adsManager stays null.
     */
    fun switchToNextAdsManager() {
        adsManager?.let {
            it.removeAdErrorListener(this)
            it.removeAdEventListener(this)
            it.destroy()
        }
        adsManager = null
        val next = pendingAdsManagers.keys.firstOrNull() ?: return
        val renderingSettings = pendingAdsManagers.remove(next)
        next.addAdEventListener(this)
        next.addAdErrorListener(this)
        // Uses the queued settings when present, otherwise the SDK defaults.
        if (renderingSettings != null) next.init(renderingSettings) else next.init()
        adsManager = next
    }

    /**
     * Manager errors carry no ad or break, so both are passed as null.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        eventDispatcher.dispatchAdError(adErrorEvent.error, null, null)
    }

    /**
     * Works in three steps: resolve the IMA ad to its break and stored ad, dispatch a typed ad
     * event, then a generic one. Finally it mirrors the event onto the content player so the
     * player UI follows ad time and duration.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        val ad = adEvent.ad
        // May create a break and fire AddAdBreak for any event that carries an ad, not only
        // LOADED.
        val pod = if (ad != null) getOrCreatePod(ad) else null
        val theoAd = if (ad != null && pod != null)
            // adPosition is 1-based; for example, position 2 maps to index 1. getOrNull yields
            // null when that slot was never filled.
            pod.ads.getOrNull(ad.adPodInfo.adPosition - 1) else null

        when (adEvent.type) {
            // start is called on every LOADED event. The break's pod info is set only while it has
            // no ads, and the slot is always replaced by a fresh ImaAdImpl.
            AdEvent.AdEventType.LOADED -> {
                val loadedAd = adEvent.ad
                adsManager?.start()
                val pod = getOrCreatePod(loadedAd)
                if (loadedAd != null && pod != null) {
                    if (pod.ads.isEmpty()) pod.setAdPodInfo(loadedAd.adPodInfo)
                    val adImpl = ImaAdImpl(loadedAd, pod, AdIntegrationKind.GOOGLE_IMA)
                    pod.setAd(loadedAd.adPodInfo.adPosition - 1, adImpl)
                    eventDispatcher.dispatchEvent(AdLoadedEventImpl(Date(), adImpl))
                }
            }
            // Pauses content, hides its surfaces and marks the break active. adPlaybackStarted is
            // reset so the new break starts fresh.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                val pauseAd: Ad = adEvent.ad
                contentPlayer.pause()
                showAdContainer()
                currentPod = getOrCreatePod(pauseAd)
                adBreakActive = true
                adPlaybackStarted = false
                currentPod?.let { eventDispatcher.dispatchEvent(AdBreakBeginEvent(Date(), it)) }
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> onContentResumed()
            // Once a manager has played everything, the next queued manager takes over, or none
            // remains.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> switchToNextAdsManager()
            AdEvent.AdEventType.STARTED -> eventDispatcher.dispatchEvent(AdBeginEventImpl(Date(), theoAd))
            AdEvent.AdEventType.SKIPPED -> eventDispatcher.dispatchEvent(AdSkipEventImpl(Date(), theoAd))
            AdEvent.AdEventType.COMPLETED -> eventDispatcher.dispatchEvent(AdEndEventImpl(Date(), theoAd))
            AdEvent.AdEventType.FIRST_QUARTILE -> eventDispatcher.dispatchEvent(AdFirstQuartileEventImpl(Date(), theoAd))
            AdEvent.AdEventType.MIDPOINT -> eventDispatcher.dispatchEvent(AdMidpointEventImpl(Date(), theoAd))
            AdEvent.AdEventType.THIRD_QUARTILE -> eventDispatcher.dispatchEvent(AdThirdQuartileEventImpl(Date(), theoAd))
            AdEvent.AdEventType.CLICKED -> eventDispatcher.dispatchEvent(AdClickedEventImpl(Date(), theoAd))
            AdEvent.AdEventType.TAPPED -> eventDispatcher.dispatchEvent(AdTappedEventImpl(Date(), theoAd))
            else -> {}
        }

        // Runs for every event type, after the typed dispatch above.
        eventDispatcher.dispatchAdEvent(adEvent.type, theoAd, adEvent.adData)

        when (adEvent.type) {
            // While an ad plays, the player reports the ad's position and duration. This relies on
            // an active manager.
            AdEvent.AdEventType.STARTED -> {
                contentPlayer.dispatchEvent(PlayingEventImpl(Date(), adsCurrentTimeSeconds))
                contentPlayer.dispatchEvent(
                    DurationChangeEventImpl(
                        PlayerEventTypes.DURATIONCHANGE, Date(),
                        TimeConverter.msToSeconds(adsManager!!.adProgress.durationMs)
                    )
                )
            }
            // Restores the content duration once an ad completes.
            AdEvent.AdEventType.COMPLETED -> contentPlayer.dispatchEvent(
                DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, Date(), contentPlayer.duration)
            )
            AdEvent.AdEventType.RESUMED -> contentPlayer.dispatchEvent(PlayingEventImpl(Date(), adsCurrentTimeSeconds))
            AdEvent.AdEventType.PAUSED -> contentPlayer.dispatchEvent(PauseEvent(Date(), adsCurrentTimeSeconds))
            AdEvent.AdEventType.AD_PROGRESS -> contentPlayer.dispatchEvent(TimeUpdateEventImpl(Date(), adsCurrentTimeSeconds, null))
            else -> {}
        }
    }

    /**
     * Is 0 when no manager is active. Otherwise it is the manager's progress converted from
     * milliseconds.
     */
    val adsCurrentTimeSeconds: Double
        get() = TimeConverter.msToSeconds(adsManager?.adProgress?.currentTimeMs ?: 0L)

    // OmidListener.

    override fun onFriendlyObstructionAdded(omidFriendlyObstruction: OmidFriendlyObstruction) {
        // Wraps the obstruction for IMA. It is registered now if the display container exists and
        // is always kept so requestAds can register it on a later build.
        val obstruction = imaSdkFactory.createFriendlyObstruction(
            omidFriendlyObstruction.view,
            OmidImpl.transformObstructionPurpose(omidFriendlyObstruction.purpose),
            omidFriendlyObstruction.reasonString
        )
        adDisplayContainer?.registerFriendlyObstruction(obstruction)
        friendlyObstructions.add(omidFriendlyObstruction)
    }

    /**
     * Clears both the IMA registrations and the kept list, so a rebuilt container starts with
     * none.
     */
    override fun onFriendlyObstructionsRemoved() {
        adDisplayContainer?.unregisterAllFriendlyObstructions()
        friendlyObstructions.clear()
    }

    /**
     * Ends the break and emits AdBreakEnd. If another manager is still queued, content stays
     * hidden and paused; otherwise content is shown and plays unless it had ended.
     */
    fun onContentResumed() {
        adBreakActive = false
        adPlaybackStarted = false
        currentPod?.let { eventDispatcher.dispatchEvent(AdBreakEndEvent(Date(), it)) }
        currentPod = null
        // Returning here skips showContent and play while a queued manager remains.
        if (pendingAdsManagers.isNotEmpty()) return
        showContent()
        if (!contentEnded) contentPlayer.play()
    }

    /**
     * Unlike pauseAds, this leaves the AdPlayer alone.
     */
    fun pauseAdsFromPlayer() {
        if (!adBreakActive) return
        adsManager?.pause()
        adsPaused = true
    }

    /**
     * A Play event is emitted only if ads were paused. Outside a break the manager is started
     * rather than resumed.
     */
    fun resumeAdsFromPlayer() {
        if (adsPaused) contentPlayer.dispatchEvent(PlayEventImpl(Date(), adsCurrentTimeSeconds))
        if (adBreakActive) adsManager?.resume() else adsManager?.start()
        adsPaused = false
    }

    private val onPlayListener = EventListener<PlayEvent> { contentEnded = false }
    private val onSeekedListener = EventListener<SeekedEvent> { contentEnded = false }
    /**
     * Tells the AdPlayer that content has ended, besides setting the flag.
     */
    private val onEndedListener = EventListener<EndedEvent> {
        contentEnded = true
        adPlayer?.onContentEnded()
    }
    /**
     * The IMA SDK polls this for content position. When duration in milliseconds is zero or less,
     * it reports not ready instead of a position.
     */
    private val progressProvider = ContentProgressProvider {
        val duration = TimeConverter.secondsToMs(contentPlayer.duration)
        if (duration <= 0) return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
        val position = TimeConverter.secondsToMs(contentPlayer.currentTime)
        VideoProgressUpdate(position, duration)
    }

    /**
     * Undoes everything requestAds built: listeners, queues, managers, display container, ad
     * layout, loader and AdPlayer. Flags are reset and content is shown. friendlyObstructions is
     * kept so a later requestAds can register them again.
     */
    fun reset() {
        if (listenersRegistered) {
            contentPlayer.removeEventListener(PlayerEventTypes.PLAY, onPlayListener)
            contentPlayer.removeEventListener(PlayerEventTypes.SEEKED, onSeekedListener)
            contentPlayer.removeEventListener(PlayerEventTypes.ENDED, onEndedListener)
            listenersRegistered = false
        }
        podsByOffset.clear()
        pendingRequests.clear()
        adsRequestPending = false
        // Queued managers were never given listeners, so destroying them is enough.
        pendingAdsManagers.keys.forEach { it.destroy() }
        pendingAdsManagers.clear()
        adsManager?.let {
            it.removeAdErrorListener(this)
            it.removeAdEventListener(this)
            it.destroy()
        }
        adsManager = null
        adDisplayContainer?.destroy()
        adDisplayContainer = null
        // The ad layout is emptied and removed from adsContainer so a rebuild does not stack a
        // second one.
        adContainerLayout?.let {
            it.removeAllViews()
            adsContainer.removeView(it)
        }
        adContainerLayout = null
        adsLoader?.release()
        adsLoader = null
        adPlayer?.destroy()
        adPlayer = null
        currentPod = null
        contentEnded = false
        adBreakActive = false
        adPlaybackStarted = false
        adsPaused = false
        showContent()
    }

    /**
     * Hides SurfaceViews at any depth in the content container while the ad layout is shown.
     */
    fun showAdContainer() {
        adContainerLayout?.visibility = View.VISIBLE
        setSurfaceViewsVisibility(contentPlayerContainer, View.GONE)
    }

    fun showContent() {
        setSurfaceViewsVisibility(contentPlayerContainer, View.VISIBLE)
        adContainerLayout?.visibility = View.GONE
    }

    fun skipAd() {
        adsManager?.skip()
    }

    fun discardAdBreak() {
        adsManager?.discardAdBreak()
    }

    /**
     * Beyond reset, stops OMID callbacks and drops the kept obstructions.
     */
    fun release() {
        reset()
        omid.removeListener(this)
        friendlyObstructions.clear()
    }

    /**
     * On the first call, or after reset, builds the ad layout, AdPlayer, display container and
     * loader, and registers the player listeners. Each call then either sends the request or
     * queues it if one is in flight.
     */
    fun requestAds(adsRequest: AdsRequest, renderingSettings: AdsRenderingSettings?) {
        if (adsLoader == null) {
            val container = FrameLayout(adsContainer.context)
            container.id = R.id.theo_ima_container
            container.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            container.setBackgroundColor(Color.BLACK)
            // The ad layout starts hidden; showAdContainer makes it visible when a break begins.
            container.visibility = View.GONE
            adsContainer.addView(container)
            val videoAdPlayer = AdPlayer(contentPlayer, container, network, contentPlayerRegistry)
            // The AdPlayer starts with the content player's volume and mute state.
            videoAdPlayer.setVolume(contentPlayer.volume)
            videoAdPlayer.setMuted(contentPlayer.isMuted)
            adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(container, videoAdPlayer)
            adPlayer = videoAdPlayer
            adContainerLayout = container
            // Replays obstructions recorded before the display container existed.
            friendlyObstructions.forEach {
                adDisplayContainer?.registerFriendlyObstruction(
                    imaSdkFactory.createFriendlyObstruction(
                        it.view,
                        OmidImpl.transformObstructionPurpose(it.purpose),
                        it.reasonString
                    )
                )
            }
            adsLoader = imaSdkFactory.createAdsLoader(adsContainer.context, imaSdkSettings, adDisplayContainer!!)
            if (!listenersRegistered) {
                contentPlayer.addEventListener(PlayerEventTypes.PLAY, onPlayListener)
                contentPlayer.addEventListener(PlayerEventTypes.SEEKED, onSeekedListener)
                contentPlayer.addEventListener(PlayerEventTypes.ENDED, onEndedListener)
                listenersRegistered = true
            }
            // A failed request is reported. If no manager is active, the next queued manager is
            // promoted and content resumes, or content resumes when none is queued. The next
            // queued request is then sent.
            adsLoader?.addAdErrorListener {
                adsRequestPending = false
                eventDispatcher.dispatchAdError(it.error, null, null)
                if (adsManager == null) {
                    switchToNextAdsManager()
                    onContentResumed()
                }
                requestNextPendingAds()
            }
            // The first loaded manager becomes active at once. Later ones wait with the settings
            // of the request that loaded them. requestRenderingSettings still holds this request's
            // value because the next request is sent only afterwards.
            adsLoader?.addAdsLoadedListener {
                adsRequestPending = false
                if (adsManager == null) {
                    it.adsManager.addAdEventListener(this)
                    it.adsManager.addAdErrorListener(this)
                    if (requestRenderingSettings != null) it.adsManager.init(requestRenderingSettings)
                    else it.adsManager.init()
                    adsManager = it.adsManager
                } else {
                    pendingAdsManagers[it.adsManager] = requestRenderingSettings
                }
                // Each cue point creates a break and announces it, replacing any break already
                // stored under that offset. The integer offset truncates the cue value, while the
                // map key keeps it as a Double.
                for (offset in it.adsManager.adCuePoints) {
                    val pod = ImaAdBreakImpl(offset.toInt(), AdIntegrationKind.GOOGLE_IMA)
                    podsByOffset[offset.toDouble()] = pod
                    eventDispatcher.dispatchEvent(AddAdBreakEventImpl(Date(), pod))
                }
                requestNextPendingAds()
                // If content finished before ads loaded, the ended state is applied now, because
                // the ENDED listener may have missed it.
                if (contentPlayer.isEnded) {
                    contentEnded = true
                    adPlayer?.onContentEnded()
                }
            }
        }
        // Requests made while one is in flight are queued with their settings and sent later by
        // requestNextPendingAds.
        if (adsRequestPending) {
            pendingRequests[adsRequest] = renderingSettings
            return
        }
        // Every sent request gets the shared progress provider, so IMA sees the current content
        // player's position.
        adsRequest.contentProgressProvider = progressProvider
        adsRequestPending = true
        requestRenderingSettings = renderingSettings
        adsLoader?.requestAds(adsRequest)
    }

    /**
     * Sends the oldest queued request. requestAds itself runs the in-flight check again.
     */
    private fun requestNextPendingAds() {
        val request = pendingRequests.keys.firstOrNull()
        if (request != null) {
            requestAds(request, pendingRequests.remove(request))
        }
    }

    /**
     * Looks up a break by the ad's pod time offset. If none exists, it creates one with that pod
     * info and the ad in its slot, announces it and stores it. It returns null only for a null ad.
     */
    fun getOrCreatePod(ad: Ad?): ImaAdBreakImpl? {
        if (ad == null) return null
        return podsByOffset[ad.adPodInfo.timeOffset] ?: run {
            val pod = ImaAdBreakImpl(
                ad.adPodInfo.timeOffset.toInt(),
                AdIntegrationKind.GOOGLE_IMA
            ).also { adBreak ->
                adBreak.setAdPodInfo(ad.adPodInfo)
                adBreak.setAd(ad.adPodInfo.adPosition - 1, ImaAdImpl(ad, adBreak, AdIntegrationKind.GOOGLE_IMA))
            }
            eventDispatcher.dispatchEvent(AddAdBreakEventImpl(Date(), pod))
            podsByOffset[ad.adPodInfo.timeOffset] = pod
            pod
        }
    }

    fun setAdPlayerVolume(value: Double) {
        adPlayer?.setVolume(value)
    }

    fun setAdPlayerMuted(value: Boolean) {
        adPlayer?.setMuted(value)
    }

    companion object {
        // Applies the visibility to every SurfaceView found below the group.
        @JvmStatic
        fun setSurfaceViewsVisibility(group: ViewGroup, visibility: Int) {
            // Recurses into nested groups. A SurfaceView's own children are not visited, and
            // visibility is set only when it differs.
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is SurfaceView) {
                    if (child.visibility != visibility) child.visibility = visibility
                } else if (child is ViewGroup) {
                    setSurfaceViewsVisibility(child, visibility)
                }
            }
        }
    }
}
