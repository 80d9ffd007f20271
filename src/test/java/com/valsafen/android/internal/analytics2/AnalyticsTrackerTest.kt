/*
 * Checks that analytics for a live channel first posts a session message and then posts the
 * player's events with sequence numbers, both under one generated session id that differs from the
 * app's external session id. The test drives play, pause and a seek, idling the looper after each
 * step, and then waits for two posts.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.livefallback.TheoLiveRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
  @Test
  fun theSessionThenEachIntervalTheNumberedEventsArePosted() {
    // "app-session" and "viewer" come back as externalSessionId and userId in the events post.
    val config = ValsaFenConfig(theoLiveConfiguration = THEOLiveConfig.Builder("app-session", "viewer", false).build())
    TheoLiveRig(config) {}.use { rig ->
      rig.live("demo", rig.endpoint("a.json", "theo.live", 1))
      rig.play("demo") { rig.posts().isNotEmpty() }
      for (step in listOf({ rig.player.play() }, { rig.player.pause() }, { rig.player.setCurrentTime(12.0) })) {
        step()
        rig.looper.idle()
      }
      rig.untilPosts(2)
      val (session, events) = rig.posts()
      assertEquals(listOf("session", "events"), listOf(session, events).map { it["type"].asString })
      assertEquals(session["sessionId"], events["sessionId"])
      assertNotEquals("app-session", session["sessionId"].asString)
      assertEquals(listOf("app-session", "viewer", "true"),
        listOf(events["externalSessionId"].asString, events["userId"].asString, events["paused"].asString))
      // PLAY and PLAYING both happen at time 0, pause follows, and the seek reports 12.0; sequence
      // numbers run 0 to 3 within the batch.
      assertEquals(listOf("PLAY 0 0.0", "PLAYING 1 0.0", "PAUSE 2 0.0", "SEEKING 3 12.0"),
        events["events"].asJsonArray.map { it.asJsonObject.let { e -> "${e["type"].asString} ${e["sequenceNumber"]} ${e["currentTime"]}" } })
    }
  }
}
