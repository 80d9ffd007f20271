package examples

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import com.valsafen.android.internal.ads.AdsRig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays an app's part with Google's ads (AdsRig: the player with the integration added, an AdsApiWrapper whose
 * dispatcher prints what reaches it, a loopback server). Google IMA: the server answers a VAST of two linear ads (3 s
 * and 2 s), the tag is scheduled at "start" and a local file of 10 s plays. Google DAI (-Dads=dai): a DAI VOD source, the server as
 * the stream server answers a stream on this device and a break at 2 s of two ads; the source played and the wrapper's
 * pending breaks are printed before and after.
 */
@RunWith(RobolectricTestRunner::class)
class AdsExample {
  @Test
  fun run() {
    // DAI runs only with -Dads=dai. Any other value, or none, runs IMA.
    if (System.getProperty("ads") == "dai") dai() else ima()
  }

  // Each event with the player's time, but the progress of the ads
  private fun log(line: String) = if ("AD_PROGRESS" !in line) println(line) else Unit

  /**
   * The VAST at this path holds two linear ads of 3 s and 2 s.
   */
  private fun ima() = AdsRig(log = ::log).use { rig ->
    rig.vast("/vast.xml", "ad-1" to 3, "ad-2" to 2)
    println("> schedule ${rig.server.url}/vast.xml at start, play /sdcard/Movies/a.mp4")
    rig.player.ads.schedule(GoogleImaAdDescription("${rig.server.url}/vast.xml", "start"))
    rig.setFile(10_000)
    rig.player.play()
    rig.run(40)
    // Printed after the ads, so the content time shows whether playback got past them.
    println("content t=${rig.player.currentTime} paused=${rig.player.isPaused}")
  }

  private fun dai() = AdsRig(dai = true, log = ::log).use { rig ->
    // a stream on this device: the default licence refuses web streams on other hosts, also those DAI hands out
    val stream = rig.media("/sdcard/Movies/avondshow-dai.mp4", 10_000)
    // The stream server answers with the local stream and one break from 2 s to 6 s holding two
    // ads.
    rig.answers["/vod/telvazo-cms/avondshow"] = 200 to """{"url":"$stream","cuePoints":[{"start":2,"end":6,"ads":["dai-1","dai-2"]}]}"""
    // Breaks are listed by time offset in seconds. They are printed before and after play to show
    // which remain.
    val pending = { rig.wrapper.getPendingAds().map { "${it.timeOffset} s" } }
    println("> source with ssai GoogleDaiVodConfiguration(\"telvazo-cms\", \"avondshow\")")
    // The src stays empty; the stream URL comes from the DAI answer and is printed as the source
    // played.
    rig.player.setSource(SourceDescription(listOf(TypedSource("", ssai = GoogleDaiVodConfiguration("telvazo-cms", "avondshow")))))
    rig.run(3)
    println("source played: ${rig.player.source?.sources?.first()?.src}, pending breaks ${pending()}")
    rig.player.play()
    rig.run(40)
    println("pending breaks ${pending()}")
  }
}
