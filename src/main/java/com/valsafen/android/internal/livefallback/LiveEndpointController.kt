/*
 * Handles failover across a publication's endpoints and a bad-network mode that stalls can start.
 * start registers the error, waiting and playing listeners and loads the first weighted pick
 * through onSource. Each player error uses up one more endpoint until none remain, and then fail
 * stops everything. A waiting event arms one timer job and a playing event cancels it. When the
 * timer fires, it enters bad-network mode or, if already in it, moves to the next endpoint. The
 * endpoint lists, the current endpoint, the timer job and the saved targets are mutable state
 * shared by the listeners and that coroutine.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.ErrorEvent as PlayerErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.contentplayer.PlayerHost
import com.valsafen.android.internal.endpoint.Endpoint
import com.valsafen.android.internal.endpoint.Publication
import com.valsafen.android.internal.endpoint.StreamType
import com.valsafen.android.internal.event.ErrorEventImpl as ErrorEvent
import com.valsafen.android.internal.theolive.BadNetworkEnterEvent
import com.valsafen.android.internal.theolive.BadNetworkExitEvent
import com.valsafen.android.internal.theolive.EndpointChangedEvent
import com.valsafen.android.internal.theolive.FallbackIntentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Plays a live publication's endpoints: a `theo.live` one by weight, the next on an error of its player, then the
 * `hls` fallback; with none left the error goes to the player. In bad-network mode (by the API, or on a stall longer
 * than [MAX_ALLOWED_STALL_TIME]) the video tracks target their bad-network-only qualities; a better quality ends it,
 * a stall in it fails over.
 */
internal class LiveEndpointController(
    private val valsaFen: PlayerHost,
    private val scope: CoroutineScope,
    private val onSource: (SourceDescription) -> Unit,
) {

    /**
     * If while in bad network mode, the bitrate selection is for a reason other than network conditions,
     * expect a switch out from bad network mode.
     */
    private inner class QualityChangeListener<E : Event<E>> : EventListener<E> {

        /**
         * Any active quality at or above the bad-network bandwidth ends the mode, while a switch
         * to another low quality leaves it on. The cast assumes this listener is only registered
         * for ACTIVEQUALITYCHANGEDEVENT.
         */
        override fun handleEvent(event: E) {
            val qualityEvent = event as ActiveQualityChangedEvent

            val quality = qualityEvent.quality

            if (!quality.isBadNetworkOnly()) {
                exitBadNetworkMode()
            }
        }

    }

    /**
     * Wraps the exception in an error event stamped with the current time. fail runs it as the
     * block of a launched coroutine.
     */
    private inner class ErrorEventDispatchTask(
        private val valsaFenException: ValsaFenException,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            Logger.trace { "Forwarding error event $valsaFenException" }
            valsaFen.dispatchEvent(
                ErrorEvent(
                    Date(),
                    valsaFenException,
                )
            )
        }
    }

    private class ThresholdPredicate(private val threshold: Long) : (Long) -> Boolean {
        override fun invoke(value: Long): Boolean = value < threshold
    }

    /**
     * Cancelling the job during the delay, from a playing event or from stop, means the expiry
     * never runs.
     */
    private inner class StallTimeoutTask : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            delay(MAX_ALLOWED_STALL_TIME)
            Logger.trace { "Stall timeout expired" }
            handleStallTimeout(true)
        }
    }

    /**
     * Set by start and read for the EndpointChangedEvent and the no-endpoint message.
     */
    private var channelId = ""
    /**
     * pickWeighted removes each endpoint it picks, so every endpoint is tried at most once. start
     * appends to these lists without clearing them.
     */
    private val endpoints = mutableListOf<Endpoint>()
    private val fallbacks = mutableListOf<Endpoint>()
    /**
     * Read only to tell whether a switch to a fallback is leaving a theo.live endpoint.
     */
    private var endpoint: Endpoint? = null
    /**
     * Non-null while a stall timer is pending, and at most one is pending at a time.
     */
    private var stallTimeout: Job? = null
    private val qualityListener = QualityChangeListener<ActiveQualityChangedEvent>()
    /**
     * Filled only for tracks that have a bad-network-only quality, so only those tracks are
     * restored on exit.
     */
    private var targetsBefore = emptyMap<MediaTrack<VideoQuality>, List<VideoQuality>>()

    var badNetworkMode = false
        private set

    private val errorListener = EventListener<PlayerErrorEvent> { nextEndpoint(it.errorObject) }
    private val waitingListener = EventListener<Event<*>> {
        // The null check stops repeated waiting events from restarting the timer, so a stall is
        // timed from its first waiting event.
        if (stallTimeout == null) stallTimeout = scope.launch(block = StallTimeoutTask())
    }
    private val playingListener = EventListener<Event<*>> { handleStallTimeout(false) }

    fun start(publication: Publication) {
        channelId = publication.id
        endpoints += publication.endpoints.filter { it.type == StreamType.THEO_LIVE }
        fallbacks += publication.endpoints.filter { it.type == StreamType.HLS }
        valsaFen.addEventListener(PlayerEventTypes.ERROR, errorListener)
        valsaFen.addEventListener(PlayerEventTypes.WAITING, waitingListener)
        valsaFen.addEventListener(PlayerEventTypes.PLAYING, playingListener)
        // This error only surfaces when the publication has neither a theo.live nor an hls
        // endpoint; otherwise the first pick is loaded.
        nextEndpoint(ValsaFenException(ErrorCode.MEDIA_LOAD_ERROR, "The publication of $channelId has no endpoint"))
    }

    fun stop() {
        valsaFen.removeEventListener(PlayerEventTypes.ERROR, errorListener)
        valsaFen.removeEventListener(PlayerEventTypes.WAITING, waitingListener)
        valsaFen.removeEventListener(PlayerEventTypes.PLAYING, playingListener)
        // Cancels a pending stall timer so it cannot fire after listeners are gone.
        handleStallTimeout(false)
        valsaFen.videoTracks.forEach { it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityListener) }
    }

    // The next endpoint by weight, the fallback once the theo.live ones are used up; none left: the error
    private fun nextEndpoint(error: ValsaFenException) {
        // Example: with two theo.live endpoints and one hls endpoint, the first two calls drain
        // endpoints, the third loads the hls one, and the fourth fails with the error passed in.
        val next = if (endpoints.isNotEmpty()) pickWeighted(endpoints) else if (fallbacks.isNotEmpty()) {
            // Announced only when leaving a theo.live endpoint, so a later switch from hls to hls
            // dispatches nothing.
            if (endpoint?.type == StreamType.THEO_LIVE) valsaFen.dispatchEvent(FallbackIntentEvent())
            pickWeighted(fallbacks)
        } else {
            return fail(error)
        }
        endpoint = next
        valsaFen.dispatchEvent(EndpointChangedEvent(channelId))
        // Every endpoint that is not hls loads as HESP.
        val type = if (next.type == StreamType.HLS) SourceType.HLS else SourceType.HESP
        // DRM is set only when the endpoint has content protection. The Widevine license URL
        // becomes a key system configuration when present, and null otherwise.
        val drm = next.contentProtection?.let {
            DRMPreIntegrationConfiguration(it.integration, it.widevine?.licenseUrl?.let(::KeySystemConfiguration))
        }
        onSource(SourceDescription(listOf(TypedSource(next.src, type, drm = drm))))
    }

    // Playing stops; the error goes to the player (one not of the player's as a network error)
    fun fail(error: Exception) {
        stop()
        // Example: an exception with message "timeout" becomes NETWORK_ERROR with "timeout"; a
        // null message falls back to the exception's string form.
        val exception = error as? ValsaFenException ?: ValsaFenException(ErrorCode.NETWORK_ERROR, error.message ?: "$error")
        // The event is dispatched from a coroutine launched on scope, not inline in this call.
        scope.launch(block = ErrorEventDispatchTask(exception))
    }

    fun enterBadNetworkMode() {
        // The guard stops a second call from overwriting targetsBefore with targets that are
        // already restricted.
        if (badNetworkMode) return
        badNetworkMode = true
        valsaFen.dispatchEvent(BadNetworkEnterEvent())
        // Example: a track with 500 kbps and 2 Mbps qualities is saved and then targeted at the
        // 500 kbps one only. A track with no quality under the bandwidth keeps its targets but
        // still gets the listener.
        targetsBefore = valsaFen.videoTracks.filter { track -> track.qualities.any { it.isBadNetworkOnly() } }
            .associateWith { it.targetQualities.toList() }
        for (track in valsaFen.videoTracks) {
            targetsBefore[track]?.let { track.setTargetQualities(track.qualities.filter { it.isBadNetworkOnly() }) }
            track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityListener)
        }
    }

    fun exitBadNetworkMode() {
        if (!badNetworkMode) return
        // Clearing the flag first makes a quality event raised by restoring the targets return
        // early.
        badNetworkMode = false
        valsaFen.videoTracks.forEach { it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityListener) }
        targetsBefore.forEach { (track, targets) -> track.setTargetQualities(targets) }
        valsaFen.dispatchEvent(BadNetworkExitEvent())
    }

    // A stall that lasted MAX_ALLOWED_STALL_TIME enters bad-network mode, or fails over when in it; one that ended
    // before (expired false) is forgotten
    private fun handleStallTimeout(expired: Boolean) {
        // When the timer expires, the caller is the timer's own coroutine, which is finishing
        // anyway, so only an early end cancels it.
        if (!expired) stallTimeout?.cancel()
        stallTimeout = null
        if (!expired) return
        if (badNetworkMode) {
            // Example: a first 5 s stall enters bad-network mode, and a second one while still in
            // it moves to the next endpoint.
            nextEndpoint(ValsaFenException(ErrorCode.NETWORK_TIMEOUT, "Playback stalled longer than $MAX_ALLOWED_STALL_TIME ms"))
        } else {
            enterBadNetworkMode()
        }
    }

    companion object {
        /**
         * In milliseconds, as passed to delay and shown in the timeout message.
         */
        const val MAX_ALLOWED_STALL_TIME = 5_000L
    }
}
