/*
 * Registers CorePart as the factory for the core bridge, sets an HLS source on a new ValsaFenImpl,
 * then runs the main looper's queued tasks so the player takes that source. It prints the tracks
 * it finds, listens for active-quality changes on each video track, and targets the first video
 * track's last quality. Each idle() call must follow the step it waits on, or the prints would run
 * before that queued work.
 */
package examples

import android.os.Looper
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays an app's part with an adaptive source: the core's part (CorePart) lists a video track of three qualities and
 * two audio tracks; the example prints them, targets the highest video quality and prints the switch.
 */
@RunWith(RobolectricTestRunner::class)
class TrackExample {
  @Test
  fun run() {
    // The lambda passed to CorePart prints each value it receives, prefixed with "core".
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart({ println("core $it") }) }
    val player = ValsaFenImpl(RuntimeEnvironment.getApplication(), ValsaFenConfig())
    player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/b.m3u8", SourceType.HLS))))
    shadowOf(Looper.getMainLooper()).idle()
    for (track in player.videoTracks) {
      println("video track ${track.id}: ${track.qualities.joinToString { "${it.id} ${it.width}x${it.height} ${it.bandwidth} bps" }}, active ${track.activeQuality?.id}")
      // This listener is added after the first idle, so only quality changes that come later are
      // printed.
      track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT) {
        println("event activequalitychangedevent ${track.id}: ${it.quality?.id}")
      }
    }
    for (track in player.audioTracks) {
      println("audio track ${track.id}: ${track.language} ${track.kind}, enabled ${track.isEnabled}")
    }
    val video = player.videoTracks.first()
    // first() and last() throw NoSuchElementException if there is no video track or the track
    // lists no quality.
    println("> target ${video.qualities.last().id}")
    video.targetQuality = video.qualities.last()
    shadowOf(Looper.getMainLooper()).idle()
    println("target ${video.targetQuality?.id}, active ${video.activeQuality?.id}")
  }
}
