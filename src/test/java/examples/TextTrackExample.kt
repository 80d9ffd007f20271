package examples

import android.net.Uri
import be.telvazo.app.LoopbackServer
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import com.valsafen.android.internal.contentplayer.awaitMain
import com.valsafen.android.internal.contentplayer.playFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Plays an app's part with a sideloaded WebVTT track: a loopback server serves the file named by -Dvtt, the player
 * plays a local file (20 s on Robolectric's MediaPlayer) whose description names the track, set SHOWING when it is
 * added (the core's part, CorePart, is there for the player's first, empty content player); as the clock advances, each cue entering and leaving is printed with the player's time.
 */
@RunWith(RobolectricTestRunner::class)
class TextTrackExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val server = LoopbackServer()
    // Every request is answered 200 with the file -Dvtt names, read again each time.
    server.respond = { 200 to File(System.getProperty("vtt")).readText() }
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    val player = ValsaFenImpl(app, ValsaFenConfig())
    // Added before setSource, so the track from the description is caught when it is added.
    player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK) { event ->
      val track = event.track
      println("track added: ${track.kind} ${track.language} ${track.label} (${track.type})")
      track.addEventListener(TextTrackEventTypes.ENTERCUE) {
        println("t=${player.currentTime} enter ${it.cue.startTime}-${it.cue.endTime} ${it.cue.content}")
      }
      track.addEventListener(TextTrackEventTypes.EXITCUE) {
        println("t=${player.currentTime} exit ${it.cue.startTime}-${it.cue.endTime}")
      }
      // Set SHOWING as the track is added, so cue events fire from the start.
      track.mode = TextTrackMode.SHOWING
    }
    val file = "/sdcard/Movies/a.mp4"
    // The file lasts 20 s and is ready at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(20_000, 0))
    // The track is served by the loopback server, language nl.
    val track = TextTrackDescription(server.url + "/subtitles.vtt", "nl", "Nederlands")
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4)), listOf(track)))
    // Play starts only once the track is added and the duration is known.
    awaitMain { player.textTracks.any() && player.duration > 0 }
    player.play()
    player.playFor(50)
    server.close()
  }
}
