package com.valsafen.android.internal.contentplayer

import android.os.Looper
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until [condition] holds (at most 5 s): what other threads post to it (e.g. the cache lookup a
 * file's player makes before it opens the file) arrives in its own time.
 */
fun awaitMain(condition: () -> Boolean) {
  // 250 rounds of 20 ms make the 5 s. On timeout it returns silently, and the caller's assertion
  // reports the failure.
  for (wait in 1..250) {
    shadowOf(Looper.getMainLooper()).idle()
    if (condition()) return
    Thread.sleep(20)
  }
}

/**
 * Advances Robolectric's clock [steps] times by 200 ms while the player plays, each step once the progress timer of
 * a file's player (a thread of its own) has seen the new time, so that no time update is skipped on a busy machine.
 */
fun ValsaFenImpl.playFor(steps: Int) {
  val looper = shadowOf(Looper.getMainLooper())
  var updates = 0
  val counter = EventListener<TimeUpdateEvent> { updates++ }
  addEventListener(PlayerEventTypes.TIMEUPDATE, counter)
  repeat(steps) {
    val before = updates
    looper.idleFor(Duration.ofMillis(200))
    // Each step waits for at least one more time update before the clock moves again.
    awaitMain { updates > before }
  }
  removeEventListener(PlayerEventTypes.TIMEUPDATE, counter)
}
