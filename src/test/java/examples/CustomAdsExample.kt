/*
 * Drives a server-side ad integration by hand from the player's clock. The factory given to
 * registerServerSideIntegration builds Handler with its controller and stores it in handler; until
 * then handler is null, and time updates do nothing. Afterwards each TIMEUPDATE passes the current
 * time to onTime, which begins, updates and ends the ads through the controller. The test idles
 * the main looper between short real sleeps, so both the player's time and the posted events move
 * forward.
 */
package examples

import android.net.Uri
import android.os.Looper
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.LinearAd
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Plays an app's part with a custom server-side ad integration: a handler registered as "example" schedules, when the
 * source is set, a break at 2 s of two linear ads of 3 s, and begins, advances and ends them from the player's time
 * updates while a local file of 10 s plays. Each ad event is printed with the player's time, and the scheduled breaks
 * before and after.
 */
@RunWith(RobolectricTestRunner::class)
class CustomAdsExample {
  /**
   * Until an ad has ended, beginAd and updateAdProgress are called for it again on every time
   * update at or after its start.
   */
  private class Handler(private val controller: ServerSideAdIntegrationController) : ServerSideAdIntegrationHandler {
    /**
     * Ads already ended are skipped, so endAd runs at most once per ad.
     */
    private val ended = mutableSetOf<Ad>()

    /**
     * Creates one break at 2 s holding two linear ads of 3 s each. The source is returned
     * unchanged.
     */
    override suspend fun setSource(source: SourceDescription): SourceDescription {
      val adBreak = controller.createAdBreak(AdBreakInit(timeOffset = 2))
      listOf("ad-1", "ad-2").forEach { controller.createAd(AdInit(type = "linear", id = it, duration = 3), adBreak) }
      return source
    }

    // The ads of the break play one after the other from its offset
    fun onTime(time: Double) {
      // Only the first break is handled. While no break exists, time updates are ignored.
      val adBreak = controller.adBreaks.firstOrNull() ?: return
      // start is the current ad's start on the content timeline. For the break at 2 s, ad-1 spans
      // 2 to 5 s and ad-2 spans 5 to 8 s, because each duration is added after that ad is checked.
      var start = adBreak.timeOffset.toDouble()
      for (ad in adBreak.ads.map { it as LinearAd }) {
        if (time >= start && ad !in ended) {
          controller.beginAd(ad)
          // Progress is the elapsed fraction, capped at 1. At t=3.5, ad-1 reports (3.5-2)/3 = 0.5,
          // and ad-2 is skipped because 3.5 < 5.
          controller.updateAdProgress(ad, minOf(1.0, (time - start) / ad.duration))
          // An ad ends on the first update at or past its end. At t=5.1, for example, ad-1 ends,
          // and in the same call ad-2 begins at progress (5.1-5)/3, about 0.03.
          if (time >= start + ad.duration) {
            controller.endAd(ad)
            ended += ad
          }
        }
        start += ad.duration
      }
    }
  }

  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    val player = ValsaFenImpl(app, ValsaFenConfig())
    val looper = shadowOf(Looper.getMainLooper())
    var handler: Handler? = null
    player.ads.registerServerSideIntegration("example") { Handler(it).also { handler = it } }
    // Every public static field of AdsEventTypes is read as an event type. The unchecked cast
    // throws if a field holds something that is not an EventType.
    for (field in AdsEventTypes::class.java.fields) {
      @Suppress("UNCHECKED_CAST")
      player.ads.addEventListener(field.get(null) as EventType<AdsEvent<*>>, EventListener { event ->
        val what = (event as? SingleAdEvent<*>)?.ad?.id ?: (event as? AdBreakEvent<*>)?.adBreak?.let { "break at ${it.timeOffset} s" }
        println("event ${field.name.lowercase()} t=${player.currentTime} $what")
      })
    }
    player.addEventListener(PlayerEventTypes.TIMEUPDATE) { handler?.onTime(player.currentTime) }

    val file = "/sdcard/Movies/a.mp4"
    // Robolectric's MediaPlayer reports a duration of 10 000 ms for this path, with no preparation
    // delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4))))
    // Idling half a second runs the work posted by setSource before the scheduled breaks are
    // printed for the first time.
    looper.idleFor(Duration.ofMillis(500))
    val scheduled = { player.ads.scheduledAdBreaks.map { b -> "${b.timeOffset} s ${b.ads.map { it.id }}" } }
    println("scheduled: ${scheduled()}")
    player.play()
    // 45 steps move the looper 9 s ahead and sleep 9.9 s of real time. That passes 8 s, where
    // ad-2's span ends.
    repeat(45) {
      looper.idleFor(Duration.ofMillis(200))
      Thread.sleep(220)
    }
    // A final idle runs anything still posted before the breaks are printed again.
    looper.idle()
    println("scheduled: ${scheduled()}")
  }
}
