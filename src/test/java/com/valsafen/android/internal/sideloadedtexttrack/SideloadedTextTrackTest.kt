/*
 * Loads WebVTT files from a LoopbackServer as sideloaded text tracks and checks the order of
 * ENTERCUE and EXITCUE events as playback time moves. One test plays a full ValsaFenImpl over a
 * shadowed MediaPlayer. The others build a SideloadedTextTrack over an EmptyContentPlayer and
 * dispatch time updates by hand. Loading is asynchronous, so the tests alternate idling the main
 * looper with sleeping until the track list fills or the attempts run out. Files that fail to
 * parse and a track destroyed while it loads are covered too.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import android.net.Uri
import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import com.valsafen.android.internal.contentplayer.playFor
import com.valsafen.android.internal.event.TimeUpdateEventImpl
import com.valsafen.android.internal.texttracks.TextTrackList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SideloadedTextTrackTest {
  private val server = LoopbackServer()
  private val looper = shadowOf(Looper.getMainLooper())
  private val log = mutableListOf<String>()

  @After
  fun stop() = server.close()

  /**
   * Every file starts with the header and a NOTE block, and cues are separated by blank lines.
   */
  private fun vtt(vararg cues: String) = "WEBVTT\n\nNOTE a comment\n\n" + cues.joinToString("\n\n")

  private fun TextTrack.recordCues() {
    addEventListener(TextTrackEventTypes.ENTERCUE) { log.add("enter ${it.cue.content?.getString("content")}") }
    addEventListener(TextTrackEventTypes.EXITCUE) { log.add("exit ${it.cue.content?.getString("content")}") }
  }

  @Test
  fun cuesOfASideloadedTrackEnterAndLeaveAsThePlayerPlays() {
    val app = RuntimeEnvironment.getApplication()
    // Registers CorePart as the core bridge. It is unregistered before the assertion runs.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    server.respond = { 200 to vtt("00:00.200 --> 00:00.600\nGoedenavond", "b\n00:00.800 --> 00:01.200\nen welkom") }
    val player = ValsaFenImpl(app, ValsaFenConfig())
    player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK) { it.track.recordCues(); it.track.mode = TextTrackMode.SHOWING }
    val file = "/sdcard/Movies/a.mp4"
    // Robolectric plays the file only if it has media info: a 10000 ms duration and no preparation
    // delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4)), listOf(TextTrackDescription(server.url + "/a.vtt"))))
    // Waits at most 50 rounds of idling and sleeping for the track to be added.
    for (attempt in 1..50) {
      looper.idleFor(Duration.ofMillis(10))
      if (player.textTracks.any()) break
      Thread.sleep(50)
    }
    player.play()
    player.playFor(8)
    Runtime.unregister(CoreContentPlayerBridge::class.java)
    assertEquals(listOf("enter Goedenavond", "exit Goedenavond", "enter en welkom", "exit en welkom"), log)
  }

  /** A track over a player whose time the test sets; null when the file gave no track. */
  private fun track(text: String, player: EmptyContentPlayer = EmptyContentPlayer()): TextTrack? {
    server.respond = { 200 to text }
    val list = TextTrackList()
    SideloadedTextTrack(player, TextTrackDescription(server.url + "/a.vtt"), list)
    // Takes the request the track made for its file.
    server.take()
    for (attempt in 1..20) {
      looper.idle()
      if (list.any()) break
      Thread.sleep(50)
    }
    return list.firstOrNull()
  }

  @Test
  fun cuesLeaveIntoAGapEnterOnTheirStartTimeAndADisabledTrackEntersNoMore() {
    val player = EmptyContentPlayer()
    val track = track(vtt("00:01.000 --> 00:03.000\neen", "00:04.000 --> 00:08.200\ntwee", "00:08.200 --> 00:09.000\ndrie"), player)!!
    track.recordCues()
    // Dispatches the time update synchronously, so cue events are logged before the next line
    // runs.
    fun at(time: Double) = player.dispatchEventSync(TimeUpdateEventImpl(Date(), time, null))
    track.mode = TextTrackMode.SHOWING
    at(2.0)
    at(3.5)
    at(5.0)
    // At 8.2 "drie" starts on its start time and "twee" reaches its end, so "enter drie" is logged
    // before "exit twee".
    at(8.2)
    track.mode = TextTrackMode.HIDDEN
    track.mode = TextTrackMode.DISABLED
    // With the track disabled, neither the time moving back into "twee" nor the move to "een" logs
    // anything.
    at(8.0)
    at(1.5)
    assertEquals(listOf("enter een", "exit een", "enter twee", "enter drie", "exit twee"), log)
  }

  @Test
  fun aFileWithABadTimingLineOrNotWebVttGivesNoTrack() {
    ShadowLog.clear()
    // The timing line uses "->" instead of "-->", so the file fails to parse.
    assertEquals(null, track(vtt("00:01.000 -> 00:03.000\neen")))
    // This text is SRT, and only the type is named in the warning.
    assertEquals(null, track("1\n00:00:01,000 --> 00:00:03,000\neen"))
    val warnings = ShadowLog.getLogsForTag("SideloadedTextTrack").map { it.msg }
    assertTrue(warnings.toString(), warnings[0].startsWith("Failed to parse subtitle track"))
    assertEquals("Unable to parse subtitle of type: SRT", warnings.last())
  }

  @Test
  fun aTrackDestroyedWhileItLoadsAddsNoTrack() {
    server.respond = { 200 to vtt("00:01.000 --> 00:03.000\neen") }
    val list = TextTrackList()
    // The track is destroyed straight after it is built, and about a second of idling follows.
    SideloadedTextTrack(EmptyContentPlayer(), TextTrackDescription(server.url + "/a.vtt"), list).destroy()
    repeat(20) { Thread.sleep(50); looper.idle() }
    assertTrue(list.none())
  }
}
