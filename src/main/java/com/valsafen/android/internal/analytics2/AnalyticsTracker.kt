/*
 * start registers the event recorders, the TIMEUPDATE buffer listener and the quality relay on the
 * player and its video tracks, then launches one loop that posts the session and then the reports.
 * stop cancels that loop and removes the same listeners, and because start calls stop first, a new
 * start ends the last session. Between posts, record appends numbered events to a list that
 * takeEvents swaps out, while two TimeWeighted accumulators take the buffer ahead and the active
 * quality's bandwidth and yield their averages at each report. post times each call, and that time
 * is the round-trip time of the next report.
 */
package com.valsafen.android.internal.analytics2

import android.os.SystemClock
import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.cmcd.calculateRemainingBuffer
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.contentplayer.PlayerHost
import com.valsafen.android.internal.endpoint.Publication
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.livefallback.PublicationLoader
import com.valsafen.android.internal.theolive.analytics.AnalyticsData
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.URL

/**
 * The THEOlive analytics of a channel's session: unless they are disabled (by the configuration, or by the channel's
 * insights) it posts the session when the channel starts, then every [INTERVAL] ms, while the app is in the
 * foreground, the player events recorded since (numbered, with the player's time) and the player's state: paused,
 * latency, the bandwidth of the active video quality and the buffer ahead (each weighted by how long it held), and
 * the round-trip time of the last post. Reports go as JSON to `<THEOlive address>/analytics`.
 */
class AnalyticsTracker(
    private val valsaFen: PlayerHost,
    private val config: THEOLiveConfig,
    private val lifecycleManager: LifeCycleRegistry,
) {
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var job: Job? = null
    private var channelId = ""
    private var events = mutableListOf<AnalyticsEvent>()
    private var sequenceNumber = 0
    /**
     * Holds the milliseconds of the last successful post and is kept across failures and sessions.
     */
    private var rtt = 0L
    private var bandwidth = TimeWeighted()
    private var bufferSize = TimeWeighted()
    private val qualityRelay = QualityRelay(this)

    /**
     * An ErrorEvent records its error message as the extra value, and every other type records
     * none.
     */
    private val recorders = mapOf(
        PlayerEventTypes.PLAY to EventType.PLAY, PlayerEventTypes.PAUSE to EventType.PAUSE,
        PlayerEventTypes.PLAYING to EventType.PLAYING, PlayerEventTypes.WAITING to EventType.WAITING,
        PlayerEventTypes.SEEKING to EventType.SEEKING, PlayerEventTypes.ENDED to EventType.ENDED,
        PlayerEventTypes.ERROR to EventType.ERROR,
    ).map { (type, recorded) -> type to EventListener<Event<*>> { record(recorded, (it as? ErrorEvent)?.errorObject?.message) } }
    // Seconds buffered ahead of the player's time
    private val bufferListener = EventListener<Event<*>> { bufferSize.set(calculateRemainingBuffer(valsaFen) / 1000) }
    /**
     * Tracks added later get the quality listener here, while those present at start get it
     * directly.
     */
    private val trackListener = EventListener<AddTrackEvent> {
        it.track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityRelay)
    }

    internal fun start(publication: Publication) {
        // Stopping first keeps a repeated start from doubling the listeners or the loop, and a
        // disabled start still ends the last session's reporting.
        stop()
        // Only an explicit enabled = false disables reporting, so missing insights or a null flag
        // keep analytics on.
        if (config.analyticsDisabled || publication.insights?.enabled == false) return
        channelId = publication.id
        // Numbering restarts per session but not per report, so if the first report has five
        // events numbered 0 to 4, the next report starts at 5.
        sequenceNumber = 0
        events = mutableListOf()
        bandwidth = TimeWeighted()
        bufferSize = TimeWeighted()
        recorders.forEach { (type, listener) -> valsaFen.addEventListener(type, listener) }
        valsaFen.addEventListener(PlayerEventTypes.TIMEUPDATE, bufferListener)
        valsaFen.videoTracks.addEventListener(VideoTrackListEventTypes.ADDTRACK, trackListener)
        valsaFen.videoTracks.forEach { it.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityRelay) }
        job = scope.launch {
            post(AnalyticsSession(channelId, config.sessionId.id, config.sessionId.externalId,
                autoplay = publication.customization?.autoplay ?: false))
            while (true) {
                delay(INTERVAL)
                // In the background a tick posts nothing, so events and averages carry into the
                // next foreground report; after 30 s away, that report covers 40 s.
                if (!lifecycleManager.isInBackground) post(takeEvents())
            }
        }
    }

    internal fun stop() {
        job?.cancel()
        recorders.forEach { (type, listener) -> valsaFen.removeEventListener(type, listener) }
        valsaFen.removeEventListener(PlayerEventTypes.TIMEUPDATE, bufferListener)
        valsaFen.videoTracks.removeEventListener(VideoTrackListEventTypes.ADDTRACK, trackListener)
        valsaFen.videoTracks.forEach { it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, qualityRelay) }
    }

    fun onActiveQualityChanged(event: ActiveQualityChangedEvent) {
        bandwidth.set(event.quality?.bandwidth?.toDouble())
    }

    private fun record(type: EventType, extra: Any?) {
        events.add(AnalyticsEvent(type, sequenceNumber++, valsaFen.currentTime, extra))
    }

    private fun takeEvents(): AnalyticsEvents {
        // The list is swapped rather than cleared, so the report keeps what was recorded while
        // record fills a new list.
        val recorded = events
        events = mutableListOf()
        return AnalyticsEvents(channelId, config.sessionId.id, config.sessionId.externalId, userId = config.userId,
            latency = valsaFen.latencyManager.currentLatency, weightedAverageBandwidth = bandwidth.take()?.toLong(),
            rtt = rtt, weightedAverageBufferSize = bufferSize.take(), paused = valsaFen.isPaused, events = recorded)
    }

    private suspend fun post(data: AnalyticsData) {
        val started = System.nanoTime()
        try {
            valsaFen.network.createInterceptableRequest("POST", URL(PublicationLoader.ADDRESS + "/analytics"),
                mapOf("Content-Type" to "application/json"), ValsaFenSerializer.toJson(data).toByteArray()).open().getBody()
            // The body was read, so the round trip ends with the response; 85_000_000 ns becomes
            // 85 ms.
            rtt = (System.nanoTime() - started) / 1_000_000
        } catch (e: IOException) {
            // The report's events and averages were already taken, so a failed post loses them and
            // leaves rtt unchanged.
            Logger.logWarning(Logger.TheoLive) { "Analytics not sent: $e" }
        }
    }

    // A value's average over time, each value weighted by how long it held (the player's clock)
    private class TimeWeighted {
        private var value: Double? = null
        private var since = 0L
        private var sum = 0.0
        private var time = 0L

        fun set(newValue: Double?) {
            weigh()
            value = newValue
        }

        fun take(): Double? {
            weigh()
            // A value of 2_000_000 held 4000 ms then 1_000_000 held 6000 ms gives 14e9 / 10000 =
            // 1_400_000; with no time weighed, take returns the current value, which is null if
            // there is none.
            val average = if (time > 0) sum / time else value
            // Only the sums reset, while value and since stay, so the current value keeps counting
            // into the next period.
            sum = 0.0
            time = 0
            return average
        }

        private fun weigh() {
            val now = SystemClock.elapsedRealtime()
            // A null value adds no time, so spans without a value do not dilute the average,
            // though since still advances.
            value?.let {
                sum += it * (now - since)
                time += now - since
            }
            since = now
        }
    }

    companion object {
        const val INTERVAL = 10_000L
    }
}
