/*
 * Holds ad sources keyed by a playback offset in seconds and hands each one to a callback once
 * playback reaches that offset. scheduleAd parses an offset text and queues the source; on the
 * first request it also attaches time-update, ended and duration-change listeners to the player.
 * Offsets that depend on an unknown duration wait for a duration change before being queued. Each
 * non-paused time update fires the queued group with the greatest offset since the last playhead
 * time, and the ended event fires up to infinity. Listeners come off once nothing is queued or
 * waiting, and setPlayer moves them to a new player.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.internal.player.ContentPlayer
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

internal class AdCuePointScheduler(
        private var player: ContentPlayer,
        private val callback: AdSourceCallback
) {
    private var listening = false
    /**
     * Listeners for offsets still waiting on the content duration; they are attached and detached
     * with the others and keep the scheduler listening while any remain.
     */
    private val durationListeners = CopyOnWriteArrayList<EventListener<DurationChangeEvent>>()

    fun interface AdSourceCallback {
        fun onAdSource(adSource: String)
    }

    /**
     * Lower bound of the next firing window, moved on each non-paused time update and reset to the
     * current time when the first source is queued into an empty map.
     */
    var lastPlayheadTime = 0.0
        private set

    private val timeUpdateListener = EventListener<TimeUpdateEvent> { event ->
        onTimeUpdate(player, event)
    }
    private val endedListener = EventListener<EndedEvent> { event ->
        onEnded(event)
    }

    /**
     * Offsets mapped to the sources that share them, sorted so the window between two playhead
     * times can be taken with subMap.
     */
    private val pendingAdSources = TreeMap<Double, CopyOnWriteArrayList<String>>()

    fun getPlayer(): ContentPlayer = player

    private fun detachListeners() {
        if (!listening) {
            return
        }
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.removeEventListener(PlayerEventTypes.ENDED, endedListener)
        durationListeners.forEach {
            player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, it)
        }
        listening = false
    }

    fun reset() {
        // Detaching comes before durationListeners is cleared, because detaching walks that list
        // to remove each listener from the player.
        detachListeners()
        pendingAdSources.clear()
        lastPlayheadTime = 0.0
        durationListeners.clear()
    }

    fun setPlayer(value: ContentPlayer) {
        // The old flag is kept because detachListeners clears this.listening; listeners go onto
        // the new player only if they were on the old one.
        val listening = this.listening
        if (listening) {
            detachListeners()
        }

        player = value

        if (listening && !this.listening) {
            player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
            player.addEventListener(PlayerEventTypes.ENDED, endedListener)
            durationListeners.forEach {
                player.addEventListener(PlayerEventTypes.DURATIONCHANGE, it)
            }
            this.listening = true
        }
    }

    fun setLastPlayheadTime(playhead: Double) {
        this.lastPlayheadTime = playhead
    }

    private fun onTimeUpdate(contentPlayer: ContentPlayer, event: TimeUpdateEvent) {
        // Updates while paused are dropped and do not move lastPlayheadTime.
        if (contentPlayer.isPaused) {
            return
        }
        fireDueCues(event.currentTime)
        lastPlayheadTime = event.currentTime
    }

    private fun onEnded(event: EndedEvent) {
        // Infinity closes the window at the top of the map, so sources queued for end, stored as
        // infinity, fire when content ends.
        fireDueCues(Double.POSITIVE_INFINITY)
    }

    // Request to schedule ad source at the specified timeOffset.
    fun scheduleAd(timeOffsetText: String?, adSource: String) {
        val timeOffset = parseTimeOffset(timeOffsetText)
        // If this is the first request, initialise scheduler (add listeners etc).
        if (pendingAdSources.isEmpty()) {
            // Starting the window here means offsets already behind the playhead are not fired
            // unless playback later goes back before them.
            lastPlayheadTime = player.currentTime
            if (!listening) {
                player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
                player.addEventListener(PlayerEventTypes.ENDED, endedListener)
                durationListeners.forEach {
                    player.addEventListener(PlayerEventTypes.DURATIONCHANGE, it)
                }
                listening = true
            }
        }
        if (timeOffset.isNaN()) {
            // Content duration is not known, we must wait until content duration is available.
            val listener = object : EventListener<DurationChangeEvent> {
                override fun handleEvent(event: DurationChangeEvent) {
                    player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, this)
                    durationListeners.remove(this)
                    queueAdSource(parseTimeOffset(timeOffsetText), adSource)
                }
            }
            player.addEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
            durationListeners.add(listener)
        } else {
            queueAdSource(timeOffset, adSource)
        }
    }

    private fun queueAdSource(timeOffset: Double, adSource: String) {
        if (!pendingAdSources.containsKey(timeOffset)) {
            pendingAdSources[timeOffset] = CopyOnWriteArrayList()
        }
        pendingAdSources[timeOffset]?.add(adSource)
    }

    // If playhead has advanced since last time, then search for cues that need to be fired
    // and fire the cue with the greatest offset in that range.
    private fun fireDueCues(currentTime: Double): Boolean {
        if (currentTime < lastPlayheadTime) {
            return false
        }

        // Takes only the greatest offset in the inclusive window: with sources at 10 and 30 and
        // the playhead jumping from 5 to 40, the 30 group fires and the 10 group stays queued.
        val nextCueEntry = pendingAdSources.subMap(lastPlayheadTime, true, currentTime, true).lastEntry() ?: return false

        pendingAdSources.remove(nextCueEntry.key)

        // Detaching happens before callbacks run, once the last group is taken and no duration is
        // awaited.
        if (pendingAdSources.isEmpty() && durationListeners.isEmpty()) {
            detachListeners()
        }

        val adSourceList = nextCueEntry.value
        adSourceList.forEach {
            callback.onAdSource(it)
        }
        return true
    }

    fun parseTimeOffset(timeOffset: String?): Double {
        // Null or empty text means offset 0.
        if (timeOffset == null || timeOffset.isEmpty()) {
            return 0.0
        }

        return when (timeOffset) {
            "start",
            "0%",
            "0", "0:0:0", "00:00:00",
            "00:00:00.000" -> 0.0

            "end", "100%" -> Double.POSITIVE_INFINITY

            else -> {
                // Accepts 0 to 100 followed by a percent sign and scales by the duration, so 50%
                // of 120 seconds gives 60; a NaN duration yields NaN, which scheduleAd treats as
                // waiting.
                if (percentPattern.matcher(timeOffset).matches()) {
                    val percent = timeOffset.substring(0, timeOffset.length - 1)
                    return percent.toDouble() / 100 * player.duration
                }

                val parts = timeOffset.split(":")
                val h: Double
                val m: Double
                val s: Double
                when (parts.size) {
                    3 -> {
                        h = parts[0].toDouble()
                        m = parts[1].toDouble()
                        s = parts[2].toDouble()
                    }
                    2 -> {
                        h = 0.0
                        m = parts[0].toDouble()
                        s = parts[1].toDouble()
                    }
                    1 -> {
                        h = 0.0
                        m = 0.0
                        s = parts[0].toDouble()
                    }
                    else -> {
                        return 0.0
                    }
                }

                m * 60 + h * 3600 + s
            }
        }
    }

    companion object {
        private val percentPattern = Pattern.compile("^((100)|(\\d{1,2}))%$")
    }
}
