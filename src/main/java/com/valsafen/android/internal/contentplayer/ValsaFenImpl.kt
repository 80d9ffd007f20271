/*
 * Builds the player from its parts and sends its public API through a CastController, which sits
 * over the IntegrationManager, which in turn drives the SwitchablePlayer. setSource runs on a
 * main-thread coroutine: it selects a licence, stores it in licenseContainer, checks it, and only
 * then passes the source on. isLicensedSource is also handed to the SwitchablePlayer, so every
 * source that reaches the content players is checked against the stored licence. A refusal
 * invalidates the SwitchablePlayer and is reported through the AnalyticsReporter. The player puts
 * itself in the shared map under its view when constructed and removes itself in destroy.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.widget.FrameLayout
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.cast.Cast
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.player.theolive.TheoLive
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.activity.ActivityTracker
import com.valsafen.android.internal.analytics.AnalyticsReporter
import com.valsafen.android.internal.analytics.PlayerEventTracker
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.cast.CastController
import com.valsafen.android.internal.context.SharedContextProvider
import com.valsafen.android.internal.integrationorder.IntegrationManager
import com.valsafen.android.internal.license.SelectLicenseTask
import com.valsafen.android.internal.license2.LicenseChecker
import com.valsafen.android.internal.license2.LicenseContainer
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseException
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.livestream.TheoLiveAdapter
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.ssai.AdsImpl
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.VideoTrackList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The player. It joins its parts: the network, the life cycle, the content players (a [SwitchablePlayer] that picks
 * one per source, rendered into [view]), the integrations with the ads, and the reports of the licence in use. Before
 * a source is set the licence is selected and checked; a refused licence invalidates the player, which then shows
 * the error player and dispatches the error. THEOlive is an integration in its stack, whose API is [theoLive].
 */
class ValsaFenImpl(context: Context, override val config: ValsaFenConfig) : Player, PlayerHost {
    /**
     * Container for everything rendered; the SurfaceRenderer draws into it, and it is the key
     * under which this player sits in the shared map.
     */
    val view = FrameLayout(context)
    override val network = InterceptableNetwork()
    private val lifecycleManager = LifeCycleRegistry()
    /**
     * One registry shared by the SwitchablePlayer, the IntegrationManager and the IMA integration
     * built in createGoogleImaIntegration.
     */
    private val contentPlayerRegistry = ContentPlayerRegistry()
    private val viewsHolder = SurfaceRenderer(context, view)
    private val switchablePlayer: SwitchablePlayer
    private val ads = AdsImpl()
    private val integrationManager: IntegrationManager
    // Casting: a CastController on top of the integrations, through which they are added and the player's API goes
    private val castController: CastController
    private val theoLiveAdapter: TheoLiveAdapter
    /**
     * Written by setSource and read by isLicensedSource and by the AnalyticsReporter, so reports
     * carry the licence last selected.
     */
    private val licenseContainer = LicenseContainer()
    private val licenseChecker = LicenseChecker()
    private val analyticsReporter = AnalyticsReporter(licenseContainer)
    /**
     * Main.immediate runs a launched block at once when the caller is already on the main thread.
     * SupervisorJob keeps one failed setSource from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    // The licence of the configuration, else the player's default one
    private val selectLicenseTask = object : SelectLicenseTask {
        // If createFromEncoded returns null, the elvis also falls back to the default licence, not
        // only when the configuration has none.
        override suspend fun selectLicense(): LicenseData? =
            config.license?.let { LicenseData.createFromEncoded(it) } ?: LicenseData.createDefaultLicense()
    }

    /**
     * Construction order matters because each part takes the one before it: the SwitchablePlayer,
     * then the IntegrationManager, then the CastController. The THEOlive integration is added
     * last, once the manager exists.
     */
    init {
        AppContextHelper.getSingleTon().setContext(context)
        // Passing ::isLicensedSource lets the SwitchablePlayer refuse a source itself, including
        // one an integration has substituted.
        switchablePlayer = SwitchablePlayer(context, viewsHolder, config, lifecycleManager, network, contentPlayerRegistry, ::isLicensedSource)
        integrationManager = IntegrationManager(switchablePlayer, lifecycleManager, ads, contentPlayerRegistry)
        // The result of the controller's setup is ignored.
        castController = CastController(integrationManager, view, config, lifecycleManager, ResultCallback<Void> {})
        // Built only for its side effects on this player and the reporter; no reference is kept.
        PlayerEventTracker(this, analyticsReporter)
        val theoLiveIntegration = TheoLiveIntegration(this, lifecycleManager)
        theoLiveAdapter = TheoLiveAdapter(theoLiveIntegration)
        integrationManager.addIntegration(theoLiveIntegration)
    }

    override fun getSource(): SourceDescription? = castController.source

    override fun getAds(): Ads = ads

    /**
     * Returns before the licence is known. Every call selects and checks the licence again, and a
     * null source still goes through the source check.
     */
    fun setSource(source: SourceDescription?) {
        scope.launch {
            try {
                val license = selectLicenseTask.selectLicense()
                licenseContainer.license = license
                when (licenseChecker.checkPlayerLicense(license)) {
                    // An expired licence and an invalid one map to different error codes but take
                    // the same refusal path.
                    LicenseChecker.LicenseStatus.EXPIRED -> throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_EXPIRED, license)
                    LicenseChecker.LicenseStatus.INVALID -> throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, license)
                    LicenseChecker.LicenseStatus.VALID -> {}
                }
                // No throw is needed here when the check fails, because isLicensedSource has
                // already refused.
                if (isLicensedSource(source)) castController.setSource(source, config, null)
            } catch (exception: LicenseException) {
                refuse(exception)
            }
        }
    }

    // The source check of the licence in use, on the description the app sets and on each that reaches the content
    // players (an integration may replace it); a refused one invalidates the player
    private fun isLicensedSource(source: SourceDescription?): Boolean {
        // Before any setSource has stored a licence, or when selection produced null, every source
        // is refused with LICENSE_INVALID_SOURCE.
        val license = licenseContainer.license
        if (license != null && licenseChecker.checkPlayerLicenseForSource(license, source) == LicenseChecker.LicenseStatus.VALID) return true
        refuse(LicenseException.buildFromErrorCode(ErrorCode.LICENSE_INVALID_SOURCE, license))
        return false
    }

    /**
     * Invalidating swaps in the error player, and a null message is reported as an empty string.
     */
    private fun refuse(exception: LicenseException) {
        switchablePlayer.invalidatePlayer(exception)
        analyticsReporter.reportLicenseError(exception.message ?: "", null)
    }

    /**
     * Playback calls go to the CastController, so they reach whichever side is playing.
     */
    fun play() = castController.play()

    fun pause() = castController.pause()

    override fun getCurrentTime(): Double = castController.currentTime

    fun setCurrentTime(currentTime: Double) {
        castController.currentTime = currentTime
    }

    val duration: Double
        get() = castController.duration

    /**
     * Also serves PlayerHost, so THEOlive reads the same pause state as the app.
     */
    override val isPaused: Boolean
        get() = castController.isPaused

    val isSeeking: Boolean
        get() = castController.isSeeking

    val isEnded: Boolean
        get() = castController.isEnded

    val readyState: ReadyState
        get() = castController.readyState

    val error: String?
        get() = castController.error

    val textTracks: TextTrackList
        get() = castController.textTracks

    val audioTracks: AudioTrackList
        get() = castController.audioTracks

    override val videoTracks: VideoTrackList
        get() = castController.videoTracks

    var volume: Double
        get() = castController.volume
        set(value) {
            castController.volume = value
        }

    var isMuted: Boolean
        get() = castController.isMuted
        set(value) {
            castController.isMuted = value
        }

    var playbackRate: Double
        get() = castController.playbackRate
        set(value) {
            castController.playbackRate = value
        }

    var preload: PreloadType
        get() = castController.preload
        set(value) {
            castController.preload = value
        }

    val abr: Abr
        get() = castController.abr

    val hespApi: HespApi
        get() = castController.hespApi

    override val latencyManager: LatencyManager
        get() = castController.latencyManager

    val metrics: Metrics
        get() = castController.metrics

    // PlayerHost, for THEOlive: its events go to the listeners of [theoLive], the others to the player's
    override val buffered: TimeRanges
        get() = castController.buffered

    var renderingTarget: RenderingTarget
        get() = castController.renderingTarget
        set(value) {
            castController.renderingTarget = value
        }

    fun setAspectRatio(aspectRatio: AspectRatio) = castController.setAspectRatio(aspectRatio)

    fun setCustomSurface(surface: Surface?, width: Int, height: Int) =
        castController.setCustomSurface(surface, width, height)

    /**
     * THEOlive events go only to the theoLive listeners. Errors take the IntegrationManager's
     * error path, and every other event goes to its ordinary dispatch.
     */
    override fun dispatchEvent(event: PlayerEvent<*>) = when (event) {
        is TheoLiveEvent<*> -> theoLiveAdapter.dispatchEvent(event)
        is ErrorEvent -> integrationManager.dispatchErrorEvent(event)
        else -> integrationManager.dispatchEvent(event)
    }

    /** THEOlive: channels loaded ahead, the bad-network mode and the THEOlive events. */
    val theoLive: TheoLive
        get() = theoLiveAdapter

    // The player is one of the live players (of its view) until destroyed, and tracks the activities when created
    // with one
    init {
        (context as? Activity)?.let { ActivityTracker.init(it) }
        // Registration happens on every construction; only destroy removes the entry.
        SharedContextProvider.valsafenViewSharedContext().tpvMap[view] = this
    }

    override fun getCast(): Cast = castController.cast

    fun destroy() {
        // The entry is removed before the controller is destroyed, and destroy passes no callback.
        SharedContextProvider.valsafenViewSharedContext().tpvMap.remove(view)
        castController.destroy(null)
    }

    // Google IMA and DAI: the integrations an app adds, made of the player's ads, network, content players and view
    fun createGoogleImaIntegration(): com.valsafen.android.api.ads.ima.GoogleImaIntegration =
        com.valsafen.android.internal.ads.ima.GoogleImaIntegrationImpl(ads, network, contentPlayerRegistry, view)

    /**
     * DAI is given only the ads and the view, unlike IMA, which also gets the network and the
     * registry.
     */
    fun createGoogleDaiIntegration(): com.valsafen.android.api.ads.dai.GoogleDaiIntegration =
        com.valsafen.android.internal.ads.dai.GoogleDaiIntegrationImpl(ads, view)

    /**
     * Integrations are added through the CastController, as the one in init is added through the
     * IntegrationManager.
     */
    fun addIntegration(integration: Integration) = castController.addIntegration(integration)

    fun removeIntegration(integration: Integration) = castController.removeIntegration(integration)

    /**
     * Listeners are registered on the CastController, which is where dispatchEvent's non-THEOlive
     * events end up.
     */
    override fun <T : PlayerEvent<*>> addEventListener(type: EventType<T>, listener: EventListener<in T>) =
        castController.addEventListener(type, listener)

    override fun <T : PlayerEvent<*>> removeEventListener(type: EventType<T>, listener: EventListener<in T>) =
        castController.removeEventListener(type, listener)
}
