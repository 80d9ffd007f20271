package com.valsafen.android.internal.contentplayer

import com.valsafen.android.core.player.Callback
import com.valsafen.android.core.player.CoreContentPlayer
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.core.player.TimeRanges
import com.valsafen.android.core.player.abr.AbrControllerBridge
import com.valsafen.android.core.player.latency.LatencyManagerBridge
import com.valsafen.android.core.player.metrics.BufferedSegmentsBridge
import com.valsafen.android.core.player.metrics.MetricsBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge
import org.json.JSONObject
import kotlin.math.ceil

/**
 * Plays the part of the player's JavaScript core behind a CoreContentPlayerBridge (bound to it through the com.tns
 * stand-in): it keeps the playback state, tells [commands] of each command it is given, and answers through the
 * events listener as the core does. A source plays [sourceDuration] seconds and is ready at once.
 */
class CorePart(private val commands: (String) -> Unit = {}, private val sourceDuration: Double = 60.0) {
  private var listener: CoreContentPlayer.EventsListener? = null
  private var currentTime = 0.0
  // NaN until a source gives a duration; reset returns to NaN.
  private var duration = Double.NaN
  private var readyState = 0
  private var paused = true
  private var seeking = false
  private var volume = 1.0
  private var muted = false
  private var playbackRate = 1.0
  private var preload = "none"
  val videoTracks = CoreTrackList()
  val audioTracks = CoreTrackList()
  val textTracks = coreObject<TextTrackListBridge>()

  fun initJs(configuration: Any?, container: Any?, httpClient: Any?, mediaControllerFactory: Any?) {}

  fun setEventsListener(listener: CoreContentPlayer.EventsListener) {
    this.listener = listener
  }

  fun setSource(sourceDescriptionJSON: String, configJSON: String, callback: Callback<String>) {
    commands("setSource $sourceDescriptionJSON")
    callback.onSuccess("")
    // Without a listener the source is accepted but nothing follows: duration stays NaN,
    // readyState stays 0 and no tracks are added.
    val listener = listener ?: return
    listener.onSourceChange()
    listener.onLoadStart()
    // Duration is set before onDurationChange so that a getter called from the callback already
    // sees the new value.
    duration = sourceDuration
    listener.onDurationChange(duration)
    // the tracks of the manifest: a video track of three qualities, and English and Dutch audio
    videoTracks.add(CoreTrack(1, "video", "main", "", listOf(
      videoQuality(10, 360, 800_000), videoQuality(11, 720, 2_500_000), videoQuality(12, 1080, 5_000_000)), commands))
    audioTracks.add(CoreTrack(2, "audio-en", "main", "en", listOf(audioQuality(20, 128_000)), commands))
    audioTracks.add(CoreTrack(3, "audio-nl", "alternative", "nl", listOf(audioQuality(30, 128_000)), commands))
    // Ready state 4 comes after the tracks are added, so a listener reacting to it finds them in
    // the lists.
    readyState = 4
    listener.onReadyStateChange(currentTime, readyState)
  }

  fun play() {
    commands("play")
    paused = false
    listener?.onPlay()
    listener?.onPlaying()
    listener?.onTimeUpdate(currentTime)
  }

  fun pause() {
    commands("pause")
    paused = true
    listener?.onPause()
  }

  // The listener can observe this order: during onSeeking the old time is still current and
  // isSeeking is true. By onSeeked the new time is set and seeking is false.
  fun setCurrentTime(time: Double) {
    commands("setCurrentTime $time")
    seeking = true
    listener?.onSeeking(time)
    currentTime = time
    seeking = false
    listener?.onSeeked(time)
    listener?.onTimeUpdate(time)
  }

  fun setVolume(volume: Double) {
    this.volume = volume
    listener?.onVolumeChange(volume, muted)
  }

  fun setMuted(muted: Boolean) {
    this.muted = muted
    listener?.onVolumeChange(volume, muted)
  }

  fun setPlaybackRate(playbackRate: Double) {
    this.playbackRate = playbackRate
    listener?.onRateChange(playbackRate)
  }

  fun setPreloadString(preload: String) {
    this.preload = preload
  }

  // Tracks, volume, mute, rate and preload are kept, and no event is sent. Tracks are never
  // removed, so a second setSource adds three more.
  fun reset(callback: Callback<String>) {
    currentTime = 0.0
    duration = Double.NaN
    readyState = 0
    paused = true
    callback.onSuccess("")
  }

  fun destroy(callback: Callback<String>) = callback.onSuccess("")

  fun setSurface(surface: Any?) {}

  /** Reports, as the core does of itself, an error (the core's code) or a stall ([stalled]) and its end. */
  fun reportError(code: Int, message: String) = listener?.onError(code, message)

  // The end of a stall is reported as onPlaying.
  fun reportStall(stalled: Boolean) = if (stalled) listener?.onWaiting() else listener?.onPlaying()

  fun getCurrentTime() = currentTime
  fun getDuration() = duration
  fun getReadyStateNum() = readyState
  fun isPaused() = paused
  fun isSeeking() = seeking
  fun isEnded() = false
  fun getVolume() = volume
  fun isMuted() = muted
  fun getPlaybackRate() = playbackRate
  fun getPreloadString() = preload
  fun getVideoWidth() = 0
  fun getVideoHeight() = 0
  fun getCurrentProgramDateTimeEpoch(): Long? = null
  // The core buffers ahead of the current time up to its target buffer
  fun getBufferedBridge(): TimeRanges =
    if (readyState == 0) ranges() else ranges(currentTime, minOf(currentTime + abr.targetBuffer, duration))
  fun getPlayedBridge(): TimeRanges = ranges()
  fun getSeekableBridge(): TimeRanges = ranges(0.0, duration)

  // The core's ABR, latency, metrics and HESP, kept and answered as the core does. What the core measures on the
  // stream it loads (none loads here) is set on it: the bandwidth estimate (bit/s) and, live, the latency and its target (s)
  var bandwidth = 0.0
  var liveLatency: Double? = null
  var targetLatency = 3.0
  // Seconds per segment, used only to count buffered segments.
  private val segmentDuration = 2.0
  private val abr = object : AbrControllerBridge {
    private var strategyType = AbrControllerBridge.StrategyType.BANDWIDTH
    private var initialBitrate: Int? = null
    // In seconds; TuningTest expects 20 while no target buffer is set.
    private var targetBuffer = 20
    override fun getStrategyType() = strategyType
    override fun setAbrStrategy(strategyType: AbrControllerBridge.StrategyType, bitrate: Int?) {
      this.strategyType = strategyType
      initialBitrate = bitrate
    }
    override fun getTargetBuffer() = targetBuffer
    override fun setTargetBuffer(targetBuffer: Int) {
      this.targetBuffer = targetBuffer
    }
    override fun getInitialBitrate() = initialBitrate
  }
  private val latency = object : LatencyManagerBridge {
    override var isEnabled = false
    override val isMonitoringLivePlayback get() = liveLatency != null
    override val currentLatency get() = liveLatency
    // A configuration exists only while a live latency is set.
    override val currentLatencyConfiguration get() = liveLatency?.let { LatencyConfiguration(targetLatency) }
  }
  private val metrics = object : MetricsBridge {
    override fun getCurrentBandwidthEstimate() = bandwidth
    // nothing is decoded or loaded here
    override fun getTotalVideoFrames() = 0L
    override fun getDroppedVideoFrames() = 0L
    override fun getTotalBytesLoaded() = 0L
    override fun getCorruptedVideoFrames() = 0L
    // an audio and a video segment per segment duration buffered
    override fun getBufferedSegments() = getBufferedBridge().let { buffered ->
      val count = (0 until buffered.length).sumOf { ceil((buffered.getEnd(it) - buffered.getStart(it)) / segmentDuration).toLong() }
      object : BufferedSegmentsBridge {
        override fun getAmountOfBufferedAudioSegments() = count
        override fun getAmountOfBufferedVideoSegments() = count
      }
    }
  }
  private val hesp = object : HespApi {
    private val listeners = mutableListOf<HespApi.EventListener>()
    private var live = false
    override fun addEventListener(eventListener: HespApi.EventListener) {
      listeners.add(eventListener)
    }
    override fun removeEventListener(eventListener: HespApi.EventListener) {
      listeners.remove(eventListener)
    }
    override fun goLive() {
      commands("goLive")
      live = true
      // A copy is iterated so a listener can remove itself from within onGoLive.
      listeners.toList().forEach { it.onGoLive() }
    }
    override fun isLive() = live
    override fun getManifest(): JSONObject? = null
  }

  fun getAbrControllerBridge() = abr
  fun getLatencyManagerBridge() = latency

  // The core's tracks; its metrics and HESP above
  fun getTextTrackListBridge() = textTracks
  fun getVideoTrackListBridge() = videoTracks
  fun getAudioTrackListBridge() = audioTracks
  fun getMetricsBridge() = metrics
  fun getHespApi() = hesp

  // Bounds are start/end pairs. No bounds give an empty range list, and an odd last bound is
  // ignored.
  private fun ranges(vararg bounds: Double) = object : TimeRanges {
    override fun getLength() = bounds.size / 2
    override fun getStart(index: Int) = bounds[2 * index]
    override fun getEnd(index: Int) = bounds[2 * index + 1]
  }
}
