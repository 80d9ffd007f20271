package examples

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.collections.SourceTypes
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Plays an app's part: a ValsaFenImpl with the default configuration (no licence given: the player's default one),
 * each source of -Dsource (comma-separated) set on it, then played for 2 s, paused and sought to mid-duration; the
 * first one also gets volume 0.5, rate 1.5 and muted. Each event and the state after each source are printed.
 * CorePart plays the JavaScript core's part for adaptive sources; Robolectric's MediaPlayer the device's for files.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    // Registered before the player is made. Each CorePart prints the core's messages with a "core"
    // prefix.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart({ println("core $it") }) }
    val player = ValsaFenImpl(app, ValsaFenConfig())
    // Listens to every event type declared in PlayerEventTypes.
    for (field in PlayerEventTypes::class.java.fields) {
      @Suppress("UNCHECKED_CAST")
      player.addEventListener(field.get(null) as EventType<PlayerEvent<*>>, EventListener { event ->
        val error = (event as? ErrorEvent)?.errorObject?.let { " ${it.code}: ${it.message}" } ?: ""
        println("event ${field.name.lowercase()} t=${player.currentTime}$error")
      })
    }
    val looper = shadowOf(Looper.getMainLooper())
    // -Dsource must be set: without it getProperty gives null and split throws.
    System.getProperty("source").split(",").forEachIndexed { index, src ->
      // Robolectric's MediaPlayer plays what it is told a file holds: 10 s, ready at once
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(src), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
      println("> source $src")
      // The source type is guessed from the URL.
      player.setSource(SourceDescription(listOf(TypedSource(src, SourceTypes.guessSourceTypeFromUrl(src)))))
      // Half a second lets the source load before settings and play().
      looper.idleFor(Duration.ofMillis(500))
      // Only the first source gets these values, so the later ones show whether they carry over.
      if (index == 0) {
        player.volume = 0.5
        player.playbackRate = 1.5
        player.isMuted = true
      }
      player.play()
      // 10 passes of 200 ms make 2 s of clock.
      repeat(10) {
        looper.idleFor(Duration.ofMillis(200))
        Thread.sleep(250)
      }
      looper.idle()
      player.pause()
      looper.idle()
      // With the 10 s media info, this seeks to 5 s.
      player.setCurrentTime(player.duration / 2)
      looper.idleFor(Duration.ofMillis(500))
      // The real sleep lets the timer thread report the sought time before the state is printed.
      Thread.sleep(100)
      looper.idle()
      println("state ${player.source?.sources?.first()?.src} t=${player.currentTime} paused=${player.isPaused} " +
        "volume=${player.volume} rate=${player.playbackRate} muted=${player.isMuted}")
    }
    (0 until player.view.childCount).map { player.view.getChildAt(it) }.filterIsInstance<TextView>().forEach {
      println("error player: ${it.text}")
    }
  }
}
