/*
 * Runs ValsaFenImpl with CorePart registered as the core content player bridge. An HLS source then
 * lists the video and audio tracks CorePart supplies, and each command sent to the core is
 * recorded in commands. The tests cover listing tracks, setting a target quality, qualities the
 * core drops, switching to a file source, and AudioQualityWrapper refreshing from a bridge whose
 * values live in a map. Every CorePart created is kept in cores, so a test can reach the core's
 * own track objects.
 */
package com.valsafen.android.internal.tracks

import android.net.Uri
import android.os.Looper
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.CoreTrack
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import com.valsafen.android.internal.contentplayer.coreObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaTracksTest {
  private val app = RuntimeEnvironment.getApplication()
  private val looper = shadowOf(Looper.getMainLooper())
  private val commands = mutableListOf<String>()
  private val cores = mutableListOf<CorePart>()

  /**
   * Registered before each test and unregistered after it, so every player made in a test uses
   * CorePart.
   */
  @Before
  fun start() = Runtime.register(CoreContentPlayerBridge::class.java) { CorePart(commands::add).also { cores.add(it) } }

  @After
  fun stop() = Runtime.unregister(CoreContentPlayerBridge::class.java)

  /**
   * Each call makes a new player, and idling the main looper lets the source setup finish.
   */
  private fun adaptivePlayer() = ValsaFenImpl(app, ValsaFenConfig()).apply {
    setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/b.m3u8", SourceType.HLS))))
    looper.idle()
  }

  @Test
  fun theCoresTracksAreListedTargetedAndSwitchedThroughThePlayer() {
    val player = adaptivePlayer()
    val video = player.videoTracks.single()
    assertEquals(listOf(360, 720, 1080), video.qualities.map { it.height })
    assertEquals(listOf("en", "nl"), player.audioTracks.map { it.language })
    val switches = mutableListOf<String?>()
    video.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT) { switches.add(it.quality?.id) }
    // Item 1 is the 720p quality. Setting it sends one command and triggers one active quality
    // change to 720p.
    video.targetQuality = video.qualities.getItem(1)
    assertEquals(listOf("setTargetQuality video [720p]"), commands.filter { it.startsWith("setTarget") })
    assertEquals(listOf("720p"), switches)
    assertEquals("720p" to "720p", video.targetQuality?.id to video.activeQuality?.id)

    // the player's lists follow the content player: a file's player has none of the core's tracks
    val file = "/sdcard/Movies/a.mp4"
    // Robolectric plays the file only if it has media info: a 10000 ms duration and no preparation
    // delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4))))
    looper.idle()
    assertEquals(0 to 0, player.videoTracks.count() to player.audioTracks.count())
  }

  @Test
  fun onlyListedQualitiesAreTargetsAndQualitiesTheCoreDropsGo() {
    val video = adaptivePlayer().videoTracks.single()
    // A quality from a second player is not in this track's list, so it is refused with "Invalid
    // quality".
    val foreign = adaptivePlayer().videoTracks.single().qualities.getItem(0)
    assertEquals("Invalid quality", assertThrows(IllegalArgumentException::class.java) { video.targetQuality = foreign }.message)
    val top = video.qualities.getItem(2)
    // The first core with video tracks belongs to the first player. Its listener is told that
    // quality 2, the 1080 one, is unavailable.
    val coreTrack = cores.first { it.videoTracks.length > 0 }.videoTracks.getItem(0) as CoreTrack
    coreTrack.listener!!.onQualityUnavailable(coreTrack.qualities[2])
    assertEquals(listOf(360, 720), video.qualities.map { it.height })
    // The dropped 1080 quality is refused as a target too, and no setTarget command reached the
    // core in this test.
    assertThrows(IllegalArgumentException::class.java) { video.targetQuality = top }
    assertEquals(emptyList<String>(), commands.filter { it.startsWith("setTarget") })
  }

  @Test
  fun anAudioQualityUpdateReadsTheCoresNewValues() {
    val values = mutableMapOf<String, Any?>("id" to "a1", "uid" to 1, "codecs" to "mp4a.40.2",
      "minAudioSamplingRate" to 44_100, "maxAudioSamplingRate" to 48_000)
    // coreObject reads every property from values, so changing the map changes what the bridge
    // returns.
    val bridge = coreObject<AudioQualityBridge>(values)
    val quality = AudioQualityWrapper(bridge).audioQuality
    var updates = 0
    quality.addEventListener(QualityEventTypes.UPDATE) { updates++ }
    values += mapOf("codecs" to "opus", "minAudioSamplingRate" to 48_000, "maxAudioSamplingRate" to 48_000)
    (values["eventsListener"] as AudioQualityBridge.EventsListener).onUpdateQualityEvent(bridge)
    // After one update the wrapper reports the new codecs and a sampling rate of 48000 as a Long.
    assertEquals(listOf("opus", 48_000L, 1), listOf(quality.codecs, quality.audioSamplingRate, updates))
  }
}
