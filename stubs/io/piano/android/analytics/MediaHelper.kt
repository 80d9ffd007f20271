// Stand-in for Piano Analytics' MediaHelper: the "av.*" events of one media session. Each carries the content id,
// the session id and the position; while playing (after av.start or av.resume) it sends av.heartbeat and while
// buffering av.buffer.heartbeat (av.rebuffer.heartbeat once playback started), at the intervals set with
// setHeartbeat/setBufferHeartbeat: seconds between beats, keyed by the minute (since playing or buffering began)
// from which they apply.
package io.piano.android.analytics

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.SparseLongArray
import io.piano.android.analytics.model.Event
import io.piano.android.analytics.model.Property
import io.piano.android.analytics.model.PropertyName

class MediaHelper internal constructor(
  private val analytics: PianoAnalytics,
  private val contentId: String,
  val sessionId: String,
) {
  private val handler = Handler(Looper.getMainLooper())
  private var heartbeat = SparseLongArray()
  private var bufferHeartbeat = SparseLongArray()
  private var speed = 1.0
  private var started = false
  private var playing = false
  private var position = 0
  private var positionTime = 0L
  private var timerStart = 0L

  fun setHeartbeat(intervals: SparseLongArray) {
    heartbeat = intervals
  }

  fun setBufferHeartbeat(intervals: SparseLongArray) {
    bufferHeartbeat = intervals
  }

  fun setPlaybackSpeed(playbackSpeed: Double) {
    position = currentPosition()
    positionTime = SystemClock.elapsedRealtime()
    speed = playbackSpeed
  }

  fun play(position: Int, vararg properties: Property) = send("av.play", position, properties)

  fun playbackStart(position: Int, vararg properties: Property) {
    started = true
    send("av.start", position, properties)
    startTimer("av.heartbeat", heartbeat, playing = true)
  }

  fun playbackResumed(position: Int, vararg properties: Property) {
    send("av.resume", position, properties)
    startTimer("av.heartbeat", heartbeat, playing = true)
  }

  fun playbackPaused(position: Int, vararg properties: Property) {
    stopTimer()
    send("av.pause", position, properties)
  }

  fun playbackStopped(position: Int, vararg properties: Property) {
    stopTimer()
    started = false
    send("av.stop", position, properties)
  }

  fun bufferStart(position: Int, vararg properties: Property) {
    val prefix = if (started) "av.rebuffer" else "av.buffer"
    send("$prefix.start", position, properties)
    startTimer("$prefix.heartbeat", bufferHeartbeat, playing = false)
  }

  fun heartbeat(position: Int, vararg properties: Property) = send("av.heartbeat", position, properties)

  fun bufferHeartbeat(vararg properties: Property) = send("av.buffer.heartbeat", currentPosition(), properties)

  fun rebufferHeartbeat(vararg properties: Property) = send("av.rebuffer.heartbeat", currentPosition(), properties)

  fun seekStart(position: Int, vararg properties: Property) = send("av.seek.start", position, properties)

  fun seek(oldPosition: Int, newPosition: Int, vararg properties: Property) = send(
    if (newPosition < oldPosition) "av.backward" else "av.forward",
    newPosition,
    arrayOf(*properties, Property(PropertyName("av_previous_position"), oldPosition)),
  )

  fun speed(vararg properties: Property) =
    send("av.speed", currentPosition(), arrayOf(*properties, Property(PropertyName("av_speed"), speed.toString())))

  fun error(message: String, vararg properties: Property) =
    send("av.error", currentPosition(), arrayOf(*properties, Property(PropertyName("av_player_error"), message)))

  fun subtitleOn(vararg properties: Property) = track("av.subtitle.on", *properties)
  fun subtitleOff(vararg properties: Property) = track("av.subtitle.off", *properties)
  fun fullscreenOn(vararg properties: Property) = track("av.fullscreen.on", *properties)
  fun fullscreenOff(vararg properties: Property) = track("av.fullscreen.off", *properties)
  fun quality(vararg properties: Property) = track("av.quality", *properties)
  fun volume(vararg properties: Property) = track("av.volume", *properties)
  fun display(vararg properties: Property) = track("av.display", *properties)
  fun close(vararg properties: Property) = track("av.close", *properties)
  fun share(vararg properties: Property) = track("av.share", *properties)
  fun adClick(vararg properties: Property) = track("av.ad.click", *properties)
  fun adSkip(vararg properties: Property) = track("av.ad.skip", *properties)

  fun track(name: String, vararg properties: Property) = send(name, currentPosition(), properties)

  private fun currentPosition() =
    if (playing) position + ((SystemClock.elapsedRealtime() - positionTime) * speed).toInt() else position

  private fun send(name: String, position: Int, properties: Array<out Property>) {
    this.position = position
    positionTime = SystemClock.elapsedRealtime()
    analytics.sendEvents(
      Event.Builder(name)
        .properties(
          Property(PropertyName("av_content_id"), contentId),
          Property(PropertyName("av_session_id"), sessionId),
          Property(PropertyName("av_position"), position),
          *properties,
        )
        .build()
    )
  }

  private fun startTimer(name: String, intervals: SparseLongArray, playing: Boolean) {
    stopTimer()
    this.playing = playing
    timerStart = SystemClock.elapsedRealtime()
    scheduleBeat(name, intervals)
  }

  private fun scheduleBeat(name: String, intervals: SparseLongArray) {
    val minute = ((SystemClock.elapsedRealtime() - timerStart) / 60_000).toInt()
    var seconds = 0L
    for (i in 0 until intervals.size()) {
      if (intervals.keyAt(i) <= minute) seconds = intervals.valueAt(i)
    }
    if (seconds <= 0) return
    handler.postDelayed({
      send(name, currentPosition(), emptyArray())
      scheduleBeat(name, intervals)
    }, seconds * 1000)
  }

  private fun stopTimer() {
    playing = false
    handler.removeCallbacksAndMessages(null)
  }
}
