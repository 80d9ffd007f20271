/*
 * Tests DAI through an AdsRig built with dai true. The rig's server answers the VOD stream request
 * for cms-1 and video-1 with a stream url and one cue point from 1 to 5 s holding d1 and d2.
 * Setting the DAI source makes the player replace its empty src with that stream, and awaitMain
 * waits for this before play.
 */
package com.valsafen.android.internal.ads.dai

import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import com.valsafen.android.internal.ads.AdsRig
import com.valsafen.android.internal.ads.ima.ImaAdEventImpl
import com.valsafen.android.internal.contentplayer.awaitMain
import com.valsafen.android.internal.ssai.AdsImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GoogleDaiIntegrationTest {
  private val rig = AdsRig(dai = true)

  @After
  fun close() = rig.close()

  // The stream server answers a stream at [url] of 10 s with a break from 1 to 5 s; the player gets a DAI source
  private fun daiSource(url: String) = rig.media(url, 10_000).also { stream ->
    rig.answers["/vod/cms-1/video-1"] = 200 to """{"url":"$stream","cuePoints":[{"start":1,"end":5,"ads":["d1","d2"]}]}"""
    rig.player.setSource(SourceDescription(listOf(TypedSource("", ssai = GoogleDaiVodConfiguration("cms-1", "video-1")))))
  }

  @Test
  fun aDaiSourcePlaysItsStreamAndItsBreakEventsReachTheAppUntilNoBreakIsPending() {
    val stream = daiSource("/sdcard/Movies/dai.mp4")
    awaitMain { rig.player.source?.sources?.first()?.src == stream }
    assertEquals(stream, rig.player.source?.sources?.first()?.src)
    // Before play one break is pending, at 1 s; once it has ended, none is.
    assertEquals(listOf(1), rig.wrapper.getPendingAds().map { it.timeOffset })
    rig.player.play()
    rig.runUntil("app AD_BREAK_ENDED break at 1 s")
    // Each ad of the break reaches the app with start, three quartiles and completion, all between
    // the break's start and end.
    assertEquals(listOf("app AD_BREAK_STARTED break at 1 s", "app STARTED d1", "app FIRST_QUARTILE d1", "app MIDPOINT d1",
      "app THIRD_QUARTILE d1", "app COMPLETED d1", "app STARTED d2", "app FIRST_QUARTILE d2", "app MIDPOINT d2",
      "app THIRD_QUARTILE d2", "app COMPLETED d2", "app AD_BREAK_ENDED break at 1 s"), rig.events.filter { it.startsWith("app") })
    assertEquals(emptyList<Any>(), rig.wrapper.getPendingAds())
  }

  @Test
  fun aDaiStreamOnAWebHostIsRefusedUnderTheDefaultLicence() {
    val errors = mutableListOf<ErrorCode>()
    rig.player.addEventListener(PlayerEventTypes.ERROR) { errors += it.errorObject.code }
    // A stream on the server's http url, rather than a local file, is refused with
    // LICENSE_INVALID_SOURCE, and the source is cleared.
    daiSource("${rig.server.url}/dai/stream.mp4")
    awaitMain { errors.isNotEmpty() }
    assertEquals(listOf(ErrorCode.LICENSE_INVALID_SOURCE), errors)
    assertNull(rig.player.source)
  }

  @Test
  fun aClickOnTheAdPlayingReachesTheApp() {
    val stream = daiSource("/sdcard/Movies/dai.mp4")
    awaitMain { rig.player.source?.sources?.first()?.src == stream }
    rig.player.play()
    rig.runUntil("app STARTED d1")
    (rig.player.ads as AdsImpl).dispatchEventSync(ImaAdEventImpl(GoogleImaAdEventType.CLICKED, Date(), null, null))
    assertEquals("app CLICKED d1", rig.events.last())
  }
}
