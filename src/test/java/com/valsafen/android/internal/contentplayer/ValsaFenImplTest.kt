/*
 * Exercises ValsaFenImpl end to end. It covers licence checks that refuse a source or a licence
 * and show an error view, a local file played through the progressive player, a swap to a
 * core-driven HLS source that keeps the player's settings, casting, and an empty source list.
 * CorePart stands in for the core bridge and logs each command it gets in commands. player() logs
 * every player event in events. Setup sends analytics reports to the loopback server, and teardown
 * undoes each change so the next test starts fresh.
 */
package com.valsafen.android.internal.contentplayer

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import be.telvazo.app.LoopbackServer
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ValsaFenImplTest {
  private val server = LoopbackServer()
  private val app = RuntimeEnvironment.getApplication()
  private val looper = shadowOf(Looper.getMainLooper())
  private val commands = mutableListOf<String>()
  private val events = mutableListOf<String>()

  @Before
  fun start() {
    // Analytics reports go to the loopback server's /report, where the first test reads them.
    System.setProperty("valsafen.analytics.uri", server.url + "/report")
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart(commands::add) }
  }

  @After
  fun stop() {
    Runtime.unregister(CoreContentPlayerBridge::class.java)
    System.clearProperty("valsafen.analytics.uri")
    server.close()
    // Robolectric's platform media router is new in each test: so must the app's be
    MediaRouter.resetGlobalRouter()
  }

  /**
   * Every public field of PlayerEventTypes is an event type. Its name is logged in lowercase
   * (TIMEUPDATE becomes "timeupdate"), and an error event adds its code, as in "error
   * LICENSE_ERROR".
   */
  private fun player(config: ValsaFenConfig = ValsaFenConfig()) = ValsaFenImpl(app, config).also { player ->
    for (field in PlayerEventTypes::class.java.fields) {
      @Suppress("UNCHECKED_CAST")
      player.addEventListener(field.get(null) as EventType<PlayerEvent<*>>, EventListener { event ->
        events.add(field.name.lowercase() + ((event as? ErrorEvent)?.errorObject?.let { " ${it.code}" } ?: ""))
      })
    }
  }

  private fun source(src: String, type: SourceType) = SourceDescription(listOf(TypedSource(src, type)))

  // A player given a local file of 10 s (Robolectric's MediaPlayer is told what it holds)
  private fun playingFile(): ValsaFenImpl {
    val file = "/sdcard/Movies/a.mp4"
    // Tells the MediaPlayer shadow that this path lasts 10 000 ms, so the player reports a 10.0 s
    // duration once prepared.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    return player().apply { setSource(source(file, SourceType.MP4)) }
  }

  /**
   * Collects the text of the TextViews directly inside the player's view, which is where the error
   * player shows its message.
   */
  private fun errorTexts(player: ValsaFenImpl) =
    (0 until player.view.childCount).map { player.view.getChildAt(it) }.filterIsInstance<TextView>().map { it.text.toString() }

  @Test
  fun aWebSourceOnAnotherHostIsRefusedWithTheErrorPlayerAndReported() {
    val player = player()
    // The loopback URL is a web source on a host the licence refuses.
    player.setSource(source(server.url + "/a.mp4", SourceType.MP4))
    looper.idle()
    assertEquals(listOf("error LICENSE_INVALID_SOURCE"), events)
    assertEquals(listOf(LicenseException.INVALID_SOURCE_ERROR), errorTexts(player))
    // After a refusal the player has no source.
    assertNull(player.source)
    // Each of the two report bodies is Base64 and is decoded with the default flags. One must
    // carry a licence error, the other an error, and both must name the invalid-source message.
    val reports = listOf(server.take(), server.take()).map { String(android.util.Base64.decode(it.body, 0)) }
    assertTrue(reports.any { "\"licenseError\"" in it } && reports.any { "\"error\"" in it })
    assertTrue(reports.all { it.contains(LicenseException.INVALID_SOURCE_ERROR) })

    // a second refusal keeps the one error player and dispatches no second error
    player.setSource(source(server.url + "/b.mp4", SourceType.MP4))
    looper.idle()
    assertEquals(1, events.size)
    assertEquals(1, errorTexts(player).size)
  }

  @Test
  fun aLocalFilePlaysThroughTheProgressivePlayer() {
    val player = playingFile()
    // Waits until the file is prepared before playing.
    awaitMain { player.duration == 10.0 }
    player.play()
    // Six 200 ms steps give 1.2 s of playback, each with a time update.
    player.playFor(6)
    player.pause()
    // Seeks while paused. The 100 ms idle that follows lets seeking and seeked be dispatched.
    player.setCurrentTime(5.0)
    looper.idleFor(Duration.ofMillis(100))
    assertEquals(5.0, player.currentTime, 0.0)
    assertTrue(player.isPaused)
    val order = listOf("sourcechange", "loadedmetadata", "durationchange", "play", "playing", "timeupdate", "pause", "seeking", "seeked")
    // One shared iterator turns this into a subsequence check. Each wanted name must occur after
    // the previous match, and other events may sit in between.
    val remaining = events.iterator()
    assertTrue("$order in $events", order.all { wanted -> remaining.asSequence().any { it == wanted } })
    // A file is played without the core, so the core never receives a setSource.
    assertTrue(commands.none { it.startsWith("setSource") })
  }

  @Test
  fun anAdaptiveSourcePlaysThroughTheCoreAndSettingsSurviveTheSwap() {
    val player = playingFile()
    looper.idle()
    // These settings are made on the file's player and must still hold after the HLS swap.
    player.volume = 0.5
    player.playbackRate = 1.5
    player.isMuted = true
    player.preload = PreloadType.AUTO
    player.setSource(source("/sdcard/Movies/b.m3u8", SourceType.HLS))
    looper.idle()
    // Clears the swap's own events, so only the calls below are checked.
    events.clear()
    player.play()
    player.pause()
    player.setCurrentTime(30.0)
    looper.idle()
    // The core gets the source as JSON first. After that, every player call is forwarded as one
    // command, in order.
    assertTrue(commands.first().startsWith("setSource {\"sources\":[{\"src\":\"/sdcard/Movies/b.m3u8\""))
    assertEquals(listOf("play", "pause", "setCurrentTime 30.0"), commands.drop(1))
    assertEquals(listOf("play", "playing", "timeupdate", "pause", "seeking", "seeked", "timeupdate"), events)
    // The current time of 30.0 comes from the core after the seek, and the rest are the settings
    // made before the swap.
    assertEquals(listOf(30.0, true, 0.5, 1.5, true, PreloadType.AUTO),
      listOf(player.currentTime, player.isPaused, player.volume, player.playbackRate, player.isMuted, player.preload))
  }

  @Test
  fun whileCastingThePlayersApiGoesToTheDevice() {
    val player = playingFile()
    awaitMain { player.duration == 10.0 }
    player.play()
    // The cast integration must be added before chromecast.start. Idling lets start's work run.
    player.addIntegration(InternalCastIntegration(app))
    player.cast.chromecast.start()
    looper.idle()
    // Selecting the single route with this name opens the cast session whose remote client is read
    // next.
    MediaRouter.getInstance(app).routes.single { it.name == "stand-in device" }.select()
    looper.idle()
    val client = CastContext.getSharedInstance(app).sessionManager.currentCastSession!!.remoteMediaClient
    player.setCurrentTime(4.0)
    player.pause()
    // While casting, the seek and pause go to the remote client: 4.0 s arrives as a stream
    // position of 4000 ms, and the client is not playing.
    assertEquals(4000L to false, client.approximateStreamPosition to client.isPlaying)
    // The player reports the device's state back through its own API.
    assertEquals(4.0 to true, player.currentTime to player.isPaused)
  }

  @Test
  fun aBadLicenceIsRefused() {
    // The player refuses this encoded licence and reports LICENSE_ERROR together with the
    // invalid-licence message.
    val unusable = LicenseData("", listOf("*"), Long.MAX_VALUE, 0L, "customer-1", listOf("android"), false, null).encode()
    val player = player(ValsaFenConfig(license = unusable))
    player.setSource(source("/sdcard/Movies/a.mp4", SourceType.MP4))
    looper.idle()
    assertEquals(listOf("error LICENSE_ERROR"), events)
    assertEquals(listOf(LicenseException.INVALID_LICENSE_ERROR), errorTexts(player))
  }

  @Test
  fun anEmptySourceListAfterAFileGoesOnToTheContentPlayer() {
    val player = playingFile()
    awaitMain { player.duration == 10.0 }
    events.clear()
    // An empty list is not refused. It goes to the content player, which dispatches only a ready
    // state change and then a source change.
    player.setSource(SourceDescription(emptyList()))
    looper.idle()
    assertEquals(listOf("readystatechange", "sourcechange"), events)
  }
}
