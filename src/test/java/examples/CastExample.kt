package examples

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.ListView
import com.google.android.gms.cast.framework.CastContext
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * An AppCompat-themed activity whose player plays a local file, with the cast integration added. The player's
 * chromecast.start() opens the device chooser, where the stand-in device is picked; printed: each cast state, the
 * receiver's name, the media the device loaded and where, the player's time and state while casting (the device's), a
 * pause and a seek to 40 s through the player, then after play() and stop() the state and where the local player plays
 * 1 s after it resumed at the device's position.
 */
@RunWith(RobolectricTestRunner::class)
class CastExample {
  class CastActivity : Activity() {
    lateinit var player: ValsaFenImpl

    override fun onCreate(savedInstanceState: Bundle?) {
      // The theme is set before super.onCreate and before the player's view is built: the route
      // chooser dialog and its list are AppCompat views and need an AppCompat theme.
      setTheme(androidx.appcompat.R.style.Theme_AppCompat)
      super.onCreate(savedInstanceState)
      player = ValsaFenImpl(this, ValsaFenConfig())
      setContentView(player.view)
    }
  }

  @Test
  fun run() {
    // The core bridge is registered before any ValsaFenImpl is made, and each request for it gets
    // a new CorePart.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    val looper = shadowOf(Looper.getMainLooper())
    val activity = Robolectric.buildActivity(CastActivity::class.java).setup().get()
    val player = activity.player
    // Robolectric's MediaPlayer plays on its clock; the player's time updates run on a timer thread
    fun play(seconds: Int) = repeat(seconds * 5) {
      // Five passes of 200 ms make one second of looper clock, and the 250 ms sleep gives the
      // timer thread real time to report. play(3) is 15 passes: 3 s of clock and about 3.75 s of
      // wall time.
      looper.idleFor(Duration.ofMillis(200))
      Thread.sleep(250)
    }
    val file = "/sdcard/Movies/a.mp4"
    // The file lasts 60 000 ms and prepares with no delay, so the later seek to 40 s falls inside
    // it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(60_000, 0))
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4))))
    // The source must finish loading before play() is called.
    looper.idle()
    player.play()
    play(3)
    println("local player t=${player.currentTime} paused=${player.isPaused}")

    // The cast integration is added while the local player is already about 3 s in, so the session
    // takes over a playing player.
    player.addIntegration(InternalCastIntegration(activity))
    val chromecast = player.cast.chromecast
    chromecast.addEventListener(ChromecastEventTypes.STATECHANGE, EventListener { println("cast state ${it.state}") })
    chromecast.addEventListener(ChromecastEventTypes.ERROR, EventListener { println("cast error ${it.error.description}") })
    // Runs the main-thread work the integration and listeners queued, before start() is called.
    looper.idle()
    println("> chromecast.start()")
    chromecast.start()
    // Gives the chooser dialog one second of clock to show and list its routes before it is read.
    looper.idleFor(Duration.ofSeconds(1))
    // The latest dialog is the chooser opened by start(). The !! ends the run if it has no route
    // list.
    val list = ShadowDialog.getLatestDialog().findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)!!
    val routes = (0 until list.adapter.count).map { list.adapter.getItem(it) as androidx.mediarouter.media.MediaRouter.RouteInfo }
    println("chooser: ${routes.map { it.name }}")
    // indexOfFirst gives -1 when no route has this name, and routes[index] then throws.
    val index = routes.indexOfFirst { it.name == "stand-in device" }
    println("> pick ${routes[index].name}")
    // Clicks with the adapter's own view and id, as a tap in the list does. Picking the route
    // starts the session.
    list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
    // Delivers the session start and the state change events.
    looper.idle()

    val client = CastContext.getSharedInstance(activity).sessionManager.currentCastSession.remoteMediaClient
    println("receiver ${chromecast.receiverName}, casting=${player.cast.isCasting}")
    println("device loaded ${client.mediaInfo.contentId} (${client.mediaInfo.contentType}) at ${client.approximateStreamPosition / 1000.0} s, playing=${client.isPlaying}")
    // This is a lambda, so each print reads the device's position at that moment.
    val device = { "device at ${client.approximateStreamPosition / 1000.0} s, playing=${client.isPlaying}" }
    println("player t=${player.currentTime} paused=${player.isPaused}")
    // Only the device moves here: five seconds of looper clock with no local playback.
    looper.idleFor(Duration.ofSeconds(5))
    println(device())
    println("> player.pause(), player.setCurrentTime(40.0)")
    player.pause()
    player.setCurrentTime(40.0)
    println("${device()}; player t=${player.currentTime} paused=${player.isPaused}")
    println("> player.play(), chromecast.stop()")
    player.play()
    // play() comes before stop(), so the local player resumes playing at the device's position
    // rather than paused.
    chromecast.stop()
    play(1)
    println("casting=${player.cast.isCasting}; 1 s later the local player is at t=${player.currentTime} paused=${player.isPaused}")
  }
}
