/*
 * A live channel is played here through TheoLiveRig: a loopback server answers channel requests,
 * and a player is backed by a fake core. Each test sets up channel replies, plays a channel, and
 * then reads the shared log of channel events, player errors and core commands, along with the
 * analytics posts the server received. sources() pulls the core's setSource commands out of that
 * log, and theoLiveEvents() keeps the channel events in order.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.analytics2.AnalyticsTracker
import com.valsafen.android.internal.contentplayer.CoreTrack
import com.valsafen.android.internal.contentplayer.videoQuality
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TheoLiveSessionTest {
  private val log = mutableListOf<String>()
  /**
   * Set by rig(). stop() closes it after each test and asserts it is non-null, so every test must
   * create one.
   */
  private var rig: TheoLiveRig? = null

  @After
  fun stop() = rig!!.close()

  private fun rig(config: ValsaFenConfig = ValsaFenConfig()) = TheoLiveRig(config, log::add).also { rig = it }

  // The sources the core was given, as "<path> <type>"
  private fun sources() = log.mapNotNull { Regex("""core setSource .*/(\w+\.?\w*)","type":"([^"]+)"""").find(it)?.destructured?.let { (path, type) -> "$path ${SourceType.values().first { it.mimeType == type }}" } }

  /**
   * Keeps only the channel-event lines, in the order the listeners logged them.
   */
  private fun theoLiveEvents() = log.filter { it.startsWith("theolive") }

  @Test
  fun aLiveChannelPlaysItsEndpointThroughThePlayerAndStartsItsAnalytics() {
    val rig = rig()
    // The endpoint with weight 2 is played before the one with weight 1. Its theo.live type
    // reaches the player and the core as HESP.
    rig.live("demo", rig.endpoint("a.json", "theo.live", 2), rig.endpoint("b.m3u8", "hls", 1))
    // Waits for the first analytics post, a session post that carries the channel id.
    rig.play("demo") { rig.posts().isNotEmpty() }
    assertEquals(listOf("theolive publicationloadstart demo", "theolive publicationloaded demo"), theoLiveEvents())
    val source = rig.player.source!!.sources.single()
    assertEquals("/sdcard/live/a.json" to SourceType.HESP, source.src to source.type)
    assertEquals(listOf("a.json HESP"), sources())
    val session = rig.posts().single()
    assertEquals(listOf("session", "demo"), listOf(session["type"].asString, session["channelId"].asString))
  }

  @Test
  fun aMissingLockedDeletedOrOfflineChannelPlaysNothing() {
    val rig = rig()
    rig.channels["gone"] = 404 to ""
    rig.channels["locked"] = 403 to ""
    rig.channels["deleted"] = 200 to """{"id":"deleted","name":"D","mode":"live","deleted":true,"endpoints":[]}"""
    rig.channels["off"] = 200 to """{"id":"off","name":"O","mode":"offline","endpoints":[]}"""
    // mutableMapOf keeps insertion order, so the channels play in the order the expected log lists
    // them. Each play waits for two new lines: the load start and then either an error or the
    // offline event.
    for (id in rig.channels.keys) {
      val before = log.size
      rig.play(id) { log.size == before + 2 }
    }
    // 404 reads as not found, 403 as locked, and the deleted flag as deleted, each as a
    // NETWORK_ERROR. Offline mode gives an event and no error.
    assertEquals(listOf(
      "theolive publicationloadstart gone", "error NETWORK_ERROR: The publication could not be found",
      "theolive publicationloadstart locked", "error NETWORK_ERROR: This account has been locked",
      "theolive publicationloadstart deleted", "error NETWORK_ERROR: The publication got deleted",
      "theolive publicationloadstart off", "theolive publicationoffline off"), log)
    assertTrue(rig.posts().isEmpty())
  }

  @Test
  fun endpointErrorsFailOverByWeightThenToTheHlsFallbackThenReachThePlayer() {
    val rig = rig()
    // the endpoints without a weight weigh 0: the first of them is taken
    rig.live("demo", rig.endpoint("t0", "theo.live", 0), rig.endpoint("t1", "theo.live", 1),
      rig.endpoint("h1", "hls"), rig.endpoint("h2", "hls"))
    rig.play("demo") { sources().isNotEmpty() }
    // Each core error 3000 moves playback to the next endpoint. t1 (weight 1) comes before t0
    // (weight 0), and then the hls endpoints follow in their listed order. Leaving the theo.live
    // endpoints emits intenttofallback before the next loaded.
    for (n in 1..4) {
      rig.core.reportError(3000, "failure $n")
      rig.looper.idle()
    }
    assertEquals(listOf("t1 HESP", "t0 HESP", "h1 HLS", "h2 HLS"), sources())
    assertEquals(listOf("loadstart demo", "loaded demo", "loaded demo", "intenttofallback", "loaded demo", "loaded demo"),
      theoLiveEvents().map { it.removePrefix("theolive publication").removePrefix("theolive ") })
    // the last endpoint's error, then the error of the channel
    assertEquals(List(2) { "error MEDIA_LOAD_ERROR: failure 4" }, log.takeLast(2))
    // After the last endpoint fails, the player's error holds that failure's message.
    assertEquals("failure 4", rig.player.error)
  }

  @Test
  fun badNetworkModeNarrowsTheVideoTargetsUntilLeftOrABetterQualityPlays() {
    val rig = rig()
    rig.live("demo", rig.endpoint("a.json", "theo.live", 1))
    rig.play("demo") { sources().isNotEmpty() }
    // A video track with three qualities: 180p at 300,000, 240p at 500,000 and 480p at 1,200,000.
    rig.core.videoTracks.add(CoreTrack(4, "low", "main", "",
      listOf(videoQuality(40, 180, 300_000), videoQuality(41, 240, 500_000), videoQuality(42, 480, 1_200_000)), log::add))
    rig.looper.idle()
    val theoLive = rig.player.theoLive
    val track = rig.player.videoTracks.first { it.id == "low" }
    theoLive.badNetworkMode = true
    rig.looper.idle()
    // With these three qualities the mode keeps 180p and 240p and drops 480p.
    assertEquals(listOf("180p", "240p"), track.targetQualities.map { it.id })
    theoLive.badNetworkMode = false
    rig.looper.idle()
    assertEquals(emptyList<String>(), track.targetQualities.map { it.id })
    theoLive.badNetworkMode = true
    rig.looper.idle()
    // Choosing the highest quality as the target while the mode is on ends the mode and emits
    // exit.
    track.targetQuality = track.qualities.last()
    rig.looper.idle()
    assertFalse(theoLive.badNetworkMode)
    assertEquals(listOf("enter", "exit", "enter", "exit"),
      theoLiveEvents().drop(2).map { it.removePrefix("theolive ").removeSuffix("badnetworkmode") })
  }

  @Test
  fun aStallLongerThanAllowedEntersBadNetworkModeAndInItFailsOver() {
    val rig = rig()
    rig.live("demo", rig.endpoint("a.json", "theo.live", 1), rig.endpoint("b.m3u8", "hls", 1))
    rig.play("demo") { sources().isNotEmpty() }
    // The limit is MAX_ALLOWED_STALL_TIME ms. A stall of one ms less, ended before the limit, does
    // not enter the mode. A stall that lasts the full limit does.
    val allowed = Duration.ofMillis(LiveEndpointController.MAX_ALLOWED_STALL_TIME)
    rig.core.reportStall(true)
    rig.looper.idleFor(allowed.minusMillis(1))
    rig.core.reportStall(false)
    rig.looper.idleFor(allowed)
    assertFalse(rig.player.theoLive.badNetworkMode)
    rig.core.reportStall(true)
    rig.looper.idleFor(allowed)
    assertTrue(rig.player.theoLive.badNetworkMode)
    // A second full-length stall while already in the mode fails over from a.json to the hls
    // endpoint.
    rig.core.reportStall(true)
    rig.looper.idleFor(allowed)
    assertEquals(listOf("a.json HESP", "b.m3u8 HLS"), sources())
    assertEquals(listOf("theolive enterbadnetworkmode", "theolive intenttofallback"), theoLiveEvents().filter { "loa" !in it })
  }

  @Test
  fun aPreloadedChannelIsRequestedOnceAndDisabledAnalyticsPostNothing() {
    val rig = rig(ValsaFenConfig(theoLiveConfiguration = THEOLiveConfig.Builder(null, "viewer", true).build()))
    rig.live("demo", rig.endpoint("a.json", "theo.live", 1))
    // Preloading fetches the channel once, and the later play reuses it. The only request the
    // server sees is that single GET.
    val channels = runBlocking { rig.player.theoLive.preloadChannels(listOf("demo")).await() }
    assertEquals(listOf("demo" to "Demo"), channels.map { it.id to it.name })
    rig.play("demo") { sources().isNotEmpty() }
    // The clock moves past two tracker intervals, and the short real sleep gives any network post
    // time to reach the server before requests is read.
    rig.looper.idleFor(Duration.ofMillis(2 * AnalyticsTracker.INTERVAL))
    Thread.sleep(200)
    assertEquals(listOf("GET /channels/demo"), rig.requests.map { "${it.method} ${it.path}" })
  }
}
