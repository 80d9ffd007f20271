/*
 * Tests client-side IMA ads through an AdsRig. vast() serves tags whose media files Robolectric's
 * MediaPlayer plays for the given seconds. schedule adds a tag at an offset such as start, end, a
 * time or a percentage. The rig steps the main looper 200 ms at a time. Checks compare recorded
 * strings from the app dispatcher (app), the player's ads (ads) and the player's play, pause and
 * ended. One test drives AdCuePointScheduler and AdScheduler directly on an empty content player.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.internal.ads.AdScheduler
import com.valsafen.android.internal.ads.AdsRig
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.event.DurationChangeEventImpl
import com.valsafen.android.internal.event.TimeUpdateEventImpl
import com.valsafen.android.internal.player.ContentPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GoogleImaIntegrationTest {
  private val rig = AdsRig()

  @After
  fun close() = rig.close()

  private fun schedule(path: String, timeOffset: String) =
    rig.player.ads.schedule(GoogleImaAdDescription(rig.server.url + path, timeOffset))

  private fun playFile(ms: Int = 10_000) {
    rig.setFile(ms)
    rig.player.play()
  }

  private fun events(vararg parts: String) = rig.events.filter { e -> parts.any { it in e } }

  @Test
  fun aTagDueAtStartPlaysItsPodOfLinearAdsWhileTheContentWaits() {
    rig.vast("/vast.xml", "ad-1" to 2, "ad-2" to 1)
    schedule("/vast.xml", "start")
    playFile()
    rig.runUntil("ads AD_BREAK_END break at 0 s")
    rig.run(2)
    // AD_PROGRESS counts depend on the stepping, so they are left out. Content pause and resume
    // are requested once around the whole pod. The second LOADED reaches the app without an ad id.
    assertEquals(listOf("app LOADED ad-1", "app CONTENT_PAUSE_REQUESTED ad-1", "app STARTED ad-1", "app FIRST_QUARTILE ad-1",
      "app MIDPOINT ad-1", "app THIRD_QUARTILE ad-1", "app COMPLETED ad-1", "app LOADED", "app STARTED ad-2",
      "app FIRST_QUARTILE ad-2", "app MIDPOINT ad-2", "app THIRD_QUARTILE ad-2", "app COMPLETED ad-2",
      "app CONTENT_RESUME_REQUESTED", "app ALL_ADS_COMPLETED"), events("app").filter { "AD_PROGRESS" !in it })
    // The content pauses after the break begins and plays again after it ends.
    assertEquals(listOf("player play", "ads ADD_AD_BREAK break at 0 s", "ads AD_BREAK_BEGIN break at 0 s", "player pause",
      "ads AD_BEGIN ad-1", "ads AD_END ad-1", "ads AD_BEGIN ad-2", "ads AD_END ad-2", "ads AD_BREAK_END break at 0 s", "player play"),
      events("player", "BREAK", "AD_BEGIN", "AD_END"))
    assertFalse(rig.player.isPaused)
    assertFalse(rig.player.ads.isPlaying)
  }

  @Test
  fun aFailedOrNonVastTagIsAnAdErrorAndTheContentGoesOn() {
    rig.answers["/page.html"] = 200 to "<html><body>no ads</body></html>"
    schedule("/missing.xml", "start")
    schedule("/page.html", "00:00:01")
    playFile()
    rig.runUntil("not a VAST document")
    rig.run(5)
    val errors = events("AD_ERROR")
    assertEquals(4, errors.size)
    // The first tag's errors come first: the app's with its message, then the player's with none.
    // The app line has two spaces because no ad id precedes the message.
    assertTrue(errors[0], errors[0].startsWith("app AD_ERROR  Ads could not be loaded: HTTP 404"))
    assertEquals("ads AD_ERROR", errors[1])
    assertTrue(errors[2], errors[2].endsWith("not a VAST document: <html>"))
    assertFalse("player pause" in rig.events)
    assertFalse(rig.player.isPaused)
  }

  @Test
  fun skipEndsTheAdOnlyOnceItsSkipOffsetHasPassed() {
    rig.vast("/vast.xml", "ad-1" to 5, "ad-2" to 1, skip = "00:00:01")
    schedule("/vast.xml", "start")
    playFile()
    rig.runUntil("app STARTED ad-1")
    // This skip comes before the 1 s offset and is ignored. ad-1 keeps playing, and its break
    // still holds only ad-1 because the next ad is not loaded yet.
    rig.player.ads.skip()
    rig.run(1)
    assertEquals(listOf("ad-1"), rig.player.ads.currentAds.map { it.id })
    assertEquals(listOf("ad-1"), rig.player.ads.currentAdBreak!!.ads.map { it.id })
    rig.run(5)
    // A second later the skip ends ad-1, and ad-2 loads and starts.
    rig.player.ads.skip()
    rig.runUntil("app STARTED ad-2")
    assertEquals(listOf("ads AD_SKIP ad-1", "app SKIPPED ad-1", "ads AD_LOADED ad-2", "app LOADED", "ads AD_BEGIN ad-2", "app STARTED ad-2"),
      rig.events.dropWhile { "SKIP" !in it }.filter { "AD_PROGRESS" !in it })
  }

  @Test
  fun aPercentageWaitsForTheDurationAndEndPlaysWhenTheContentHasEnded() {
    rig.vast("/mid.xml", "mid" to 1)
    rig.vast("/post.xml", "post" to 1)
    // With no source the duration is NaN, so the 50% tag cannot be placed yet.
    assertTrue(rig.player.duration.isNaN())
    schedule("/mid.xml", "50%")
    rig.player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/b.m3u8", SourceType.HLS))))
    rig.player.play()
    rig.run(2)
    assertEquals(60.0, rig.player.duration, 0.0)
    // Once playing, the stream reports 60 s, which puts the 50% break at 30 s, so nothing has
    // fired at the start.
    assertFalse(rig.events.any { "BREAK" in it })
    // Seeking past 30 s fires the break where playback now is, at 31 s.
    rig.player.setCurrentTime(31.0)
    rig.runUntil("ads AD_BREAK_END break at 31 s")
    schedule("/post.xml", "end")
    playFile(2_000)
    // The end tag plays only after the 2 s file has ended, and the player stays ended afterwards.
    rig.runUntil("ads AD_BREAK_END break at 2 s")
    assertEquals(listOf("ads AD_BREAK_BEGIN break at 31 s", "ads AD_BREAK_END break at 31 s", "player ended",
      "ads AD_BREAK_BEGIN break at 2 s", "ads AD_BREAK_END break at 2 s"), events("AD_BREAK_BEGIN", "AD_BREAK_END", "ended"))
    assertTrue(rig.player.isEnded)
  }

  @Test
  fun pauseAndPlayInABreakPauseAndResumeTheAd() {
    rig.vast("/vast.xml", "ad-1" to 2)
    schedule("/vast.xml", "start")
    playFile()
    rig.runUntil("app STARTED ad-1")
    rig.player.pause()
    rig.run(2)
    // While paused in the break, the ad makes no progress over five steps.
    val progress = events("AD_PROGRESS").size
    rig.run(5)
    assertEquals(progress, events("AD_PROGRESS").size)
    rig.player.play()
    rig.runUntil("app ALL_ADS_COMPLETED")
    rig.run(1)
    // The user's pause and play show as the second player pause and play, between the ad's PAUSED
    // and RESUMED. The final play is the content resuming after the ad.
    assertEquals(listOf("player play", "player pause", "app STARTED ad-1", "app PAUSED ad-1", "player pause", "player play",
      "app RESUMED ad-1", "app COMPLETED ad-1", "player play"), events("player", "STARTED", "PAUSED", "RESUMED", "COMPLETED ad"))
  }

  // Both schedulers: offsets waiting for the duration are placed once it is known, also after an ad due earlier; reset drops them
  @Test
  fun offsetsWaitingForTheDurationArePlacedWhenItIsKnownAndResetDropsThem() {
    // Runs once per scheduler, with a content player whose duration d the test sets. Trace: start
    // fires s at time 0. Duration 10 places 50% at 5 s and 80% at 8 s, so time 6 fires p and time
    // 9 fires q. The two r tags scheduled while d is NaN are dropped by reset. After duration 10
    // again, only x, due at 9 s, fires at 9.5.
    for (cue in listOf(true, false)) {
      val base = EmptyContentPlayer()
      val content = object : ContentPlayer by base { var d = Double.NaN; override fun getDuration() = d }
      val fired = mutableListOf<String>()
      val (schedule, reset) = if (cue) AdCuePointScheduler(content) { fired += it }.let { it::scheduleAd to it::reset }
        else AdScheduler(content, object : AdScheduler.AdCallback { override fun onAdDue(adSource: String) { fired += adSource } }).let { it::scheduleAd to it::reset }
      val time = { t: Double -> base.dispatchEventSync(TimeUpdateEventImpl(Date(), t, null)) }
      val duration = { d: Double -> content.d = d; base.dispatchEventSync(DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, Date(), d)) }
      schedule("start", "s"); schedule("50%", "p"); schedule("80%", "q")
      content.play(); time(0.0); duration(10.0); time(6.0); time(9.0)
      content.d = Double.NaN; schedule("50%", "r"); schedule("50%", "r"); reset()
      duration(10.0); schedule("9", "x"); time(9.5)
      assertEquals(listOf("s", "p", "q", "x"), fired)
    }
  }

  /**
   * Wraps the current respond so that the given path is answered 3 s late and every other path as
   * before.
   */
  private fun slow(path: String) = rig.server.respond.let { answer -> rig.server.respond = { if (it.path == path) Thread.sleep(3000); answer(it) } }

  @Test
  fun aNewSourceDropsThePodsAndRequestsStillWaiting() {
    listOf("a", "b", "c").forEach { rig.vast("/$it.xml", "${it}1" to if (it == "a") 3 else 1) }
    slow("/slow.xml")
    listOf("/a.xml", "/b.xml", "/slow.xml").forEach { schedule(it, "start") }
    playFile()
    rig.runUntil("app STARTED a1")
    rig.run(2)
    // A new source while a1 plays drops the b pod and the slow request still waiting, so only a1
    // and the new c1 start.
    rig.setFile(10_000)
    schedule("/c.xml", "start")
    rig.player.play()
    rig.runUntil("app COMPLETED c1")
    rig.run(3)
    assertEquals(listOf("app STARTED a1", "app STARTED c1"), events("app STARTED"))
    assertFalse(rig.player.isPaused)
  }

  @Test
  fun aFailedRequestLeavesThePodPlayingAndTheNextRequestGoesOut() {
    rig.vast("/a.xml", "a1" to 2)
    rig.vast("/c.xml", "c1" to 1)
    // The 404 in the middle stops neither the pod nor the queue, so a1 and c1 both complete.
    listOf("/a.xml", "/missing.xml", "/c.xml").forEach { schedule(it, "start") }
    playFile()
    rig.runUntil("app COMPLETED c1")
    rig.run(3)
    assertEquals(listOf("app COMPLETED a1", "app COMPLETED c1"), events("app COMPLETED"))
    assertFalse(rig.player.isPaused)
  }
}
