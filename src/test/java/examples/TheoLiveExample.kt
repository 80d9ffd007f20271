package examples

import com.valsafen.android.internal.analytics2.AnalyticsTracker
import com.valsafen.android.internal.livefallback.TheoLiveRig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays an app's part with a THEOlive channel: a loopback server answers the channel "demo" (a theo.live endpoint and
 * an hls one) and prints the analytics posts; the player gets TheoLiveSource("demo") and prints the THEOlive events,
 * the core's commands and the backing player's source; then the core reports an error (the fallback to hls plays),
 * the bad-network mode is set on and off, and the analytics interval passes.
 */
@RunWith(RobolectricTestRunner::class)
class TheoLiveExample {
  @Test
  fun run() {
    TheoLiveRig(log = ::println).use { rig ->
      val respond = rig.server.respond
      // Wraps the rig's responder: analytics posts are printed, then every request is still
      // answered by it.
      rig.server.respond = { if (it.path == "/analytics") println("analytics ${it.body}"); respond(it) }
      rig.live("demo", rig.endpoint("a.json", "theo.live", 2), rig.endpoint("b.m3u8", "hls", 1))
      val source = { rig.player.source?.sources?.first()?.let { "source ${it.src} ${it.type}" } }
      println("> source TheoLiveSource(\"demo\")")
      // Plays until the first analytics post arrives.
      rig.play("demo") { rig.posts().isNotEmpty() }
      println(source())
      println("> the core reports an error")
      rig.core.reportError(3000, "The stream could not be loaded")
      // Lets the fallback to hls take over before the source is printed again.
      rig.looper.idle()
      println(source())
      for (on in listOf(true, false)) {
        println("> bad-network mode $on")
        rig.player.theoLive.badNetworkMode = on
        rig.looper.idle()
      }
      println("> ${AnalyticsTracker.INTERVAL / 1000} s later")
      rig.player.play()
      // Waits for a second post, the one after the interval passes.
      rig.untilPosts(2)
    }
  }
}
