/*
 * Queues ad sources by playback time in seconds and passes each to the callback once playback
 * reaches it. The first scheduled ad attaches time-update, ended and duration-change listeners to
 * the player. They are detached once no ads or duration waits remain, or on reset. Offsets that
 * parse to NaN, as a percentage does while the duration is NaN, wait for the next duration change.
 */
package com.valsafen.android.internal.ads

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.internal.player.ContentPlayer
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

class AdScheduler(player: ContentPlayer, private val callback: AdCallback) {
  private companion object {
    /**
     * Matches one or two digits, or exactly 100, followed by %, such as "5%" or "100%".
     */
    val PERCENT_PATTERN: Pattern = Pattern.compile("^((100)|(\\d{1,2}))%$")
  }

  private val timeUpdateListener: EventListener<TimeUpdateEvent> = EventListener {
    // While paused, time updates neither fire ads nor move lastTime.
    if (!player.isPaused) {
      playDueAds(it.currentTime)
      lastTime = it.currentTime
    }
  }
  /**
   * Ending passes infinity, so the largest remaining key fires, which is the "end" or "100%" entry
   * when one exists.
   */
  private val endedListener: EventListener<EndedEvent> = EventListener { playDueAds(Double.POSITIVE_INFINITY) }
  private val durationListeners = CopyOnWriteArrayList<EventListener<DurationChangeEvent>>()
  private var attached: Boolean = false
  private val scheduledAds = TreeMap<Double, MutableList<String>>()
  var lastTime = 0.0

  var player = player
    set(value) {
      // Listeners move to the new player only if they were attached to the old one.
      val detach = attached
      if (detach) {
        detachListeners()
      }
      field = value
      if (detach && !attached) {
        value.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.addEventListener(PlayerEventTypes.ENDED, endedListener)
        durationListeners.forEach { player.addEventListener(PlayerEventTypes.DURATIONCHANGE, it) }
        attached = true
      }
    }

  private fun detachListeners() {
    if (!attached) return
    player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
    player.removeEventListener(PlayerEventTypes.ENDED, endedListener)
    durationListeners.forEach { player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, it) }
    attached = false
  }

  fun reset() {
    detachListeners()
    scheduledAds.clear()
    lastTime = 0.0
    durationListeners.clear()
  }

  fun scheduleAd(timeOffset: String?, adSource: String) {
    val time = parseTimeOffset(timeOffset)
    if (scheduledAds.isEmpty()) {
      // Starting from the current position keeps ads behind it out of the due window.
      lastTime = player.currentTime
      if (!attached) {
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.addEventListener(PlayerEventTypes.ENDED, endedListener)
        durationListeners.forEach { player.addEventListener(PlayerEventTypes.DURATIONCHANGE, it) }
        attached = true
      }
    }
    if (time.isNaN()) {
      // Wait for the duration to be known before adding the ad
      val listener = object : EventListener<DurationChangeEvent> {
        override fun handleEvent(event: DurationChangeEvent) {
          // Removing itself first means each waiting ad is added once, on the first duration
          // change.
          player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, this)
          durationListeners.remove(this)
          addScheduledAd(parseTimeOffset(timeOffset), adSource)
        }
      }
      player.addEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
      durationListeners.add(listener)
    } else {
      addScheduledAd(time, adSource)
    }
  }

  private fun playDueAds(currentTime: Double): Boolean {
    // A backward seek fires nothing here, but the listener still moves lastTime back, so entries
    // after the new position become reachable.
    if (currentTime < lastTime) {
      return false
    }
    // Only the latest key in [lastTime, currentTime] fires. With lastTime 10, currentTime 31 and
    // ads at 15 and 30, the 30 s ads run and the 15 s ones stay queued.
    val entry = scheduledAds.subMap(lastTime, true, currentTime, true).lastEntry()
      ?: return false
    scheduledAds.remove(entry.key)
    // Pending duration waits keep the listeners attached; a later scheduleAd reattaches them
    // because the map is empty.
    if (scheduledAds.isEmpty() && durationListeners.isEmpty()) {
      detachListeners()
    }
    for (adSource in entry.value) {
      callback.onAdDue(adSource)
    }
    return true
  }

  private fun addScheduledAd(time: Double, adSource: String) {
    scheduledAds.getOrPut(time) { CopyOnWriteArrayList() }.add(adSource)
  }

  fun parseTimeOffset(timeOffset: String?): Double {
    if (timeOffset.isNullOrEmpty()) {
      return 0.0
    }
    when (timeOffset) {
      "start",
      "00:00:00.000",
      "0:0:0",
      "0%",
      "0",
      "00:00:00" -> return 0.0
      "100%",
      "end" -> return Double.POSITIVE_INFINITY
    }
    if (PERCENT_PATTERN.matcher(timeOffset).matches()) {
      // For example, "25%" with a duration of 120 gives 25 / 100 * 120 = 30.0.
      return timeOffset.substring(0, timeOffset.length - 1).toDouble() / 100 * player.duration
    }
    val parts = timeOffset.split(":".toRegex()).toTypedArray()
    var h = 0.0
    var m = 0.0
    val s: Double
    when (parts.size) {
      1 -> s = parts[0].toDouble()
      2 -> {
        m = parts[0].toDouble()
        s = parts[1].toDouble()
      }
      3 -> {
        h = parts[0].toDouble()
        m = parts[1].toDouble()
        s = parts[2].toDouble()
      }
      else -> return 0.0
    }
    // For example, "1:02:03.5" gives 1*3600 + 2*60 + 3.5 = 3723.5. More than three parts return 0,
    // and non-numeric parts throw NumberFormatException.
    return h * 3600 + m * 60 + s
  }

  interface AdCallback {
    fun onAdDue(adSource: String)
  }
}
