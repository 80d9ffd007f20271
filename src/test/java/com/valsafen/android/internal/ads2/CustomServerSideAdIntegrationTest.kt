/*
 * Checks how the custom server-side ad integration groups ads into breaks, when a break ends, when
 * quartile events fire from progress updates, and which ad types it accepts. Every dispatched
 * event is recorded as its AdsEventTypes field name followed by the ad's id. The tests idle the
 * main looper before reading the recorded events.
 */
package com.valsafen.android.internal.ads2

import android.os.Looper
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.ads.SingleAdEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomServerSideAdIntegrationTest {
  private val integration = CustomServerSideAdIntegration("ssai")
  /**
   * Maps each AdsEventTypes field's value, read reflectively with a null receiver, back to the
   * field's name, so an event type prints as, for example, "AD_BEGIN".
   */
  private val names = AdsEventTypes::class.java.fields.associate { it.get(null) to it.name }
  private val events = mutableListOf<String>()

  init {
    // Events that carry no single ad, such as a break beginning, leave an empty id, and trim then
    // keeps just the name, as in "AD_BREAK_BEGIN".
    integration.addAllEventListener(EventListener { events += "${names[it.type]} ${(it as? SingleAdEvent<*>)?.ad?.id ?: ""}".trim() })
  }

  /**
   * With the default offset of 0, the ads created in the first test all join one break, which is
   * why adBreaks.single() holds there.
   */
  private fun linear(id: String, timeOffset: Int = 0) = integration.createAd(AdInit(type = "linear", id = id, timeOffset = timeOffset))

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun aBreakEndsOnlyAfterItsLastAdAlsoWhenThePlayingAdIsRemoved() {
    val (first, second, third) = listOf("a1", "a2", "a3").map { linear(it) }
    val adBreak = integration.adBreaks.single()
    integration.beginAd(first)
    integration.removeAd(third)
    integration.endAd(first)
    // Removing a3 and ending a1 still leaves a2 unplayed, so the break stays current and
    // scheduled.
    assertSame(adBreak, integration.currentAdBreak)
    assertEquals(listOf(adBreak), integration.scheduledAdBreaks)

    integration.beginAd(second)
    integration.removeAd(second)
    // Removing the playing ad when it is the break's last one ends the break, so no break is
    // current and none is scheduled.
    assertNull(integration.currentAdBreak)
    assertEquals(emptyList<Any>(), integration.scheduledAdBreaks)
    idle()
    // drop(4) skips the four events recorded before the first beginAd, all of which come from
    // creating the ads.
    assertEquals(listOf("AD_BREAK_BEGIN", "AD_BEGIN a1", "REMOVE_AD a3", "AD_END a1", "AD_BEGIN a2", "REMOVE_AD a2", "AD_BREAK_END"),
      events.drop(4))
  }

  @Test
  fun eachQuartileFiresOnceAsProgressRisesAndOnlyOnABegunAd() {
    val ad = linear("a1")
    // Progress on an ad that has not begun is refused with IllegalStateException.
    assertThrows(IllegalStateException::class.java) { integration.updateAdProgress(ad, 0.5) }
    integration.beginAd(ad)
    // Tracing the values: 0.3 passes 0.25 and fires the first quartile; 0.1 and the repeated 0.3
    // fire nothing; 0.8 passes both 0.5 and 0.75; 0.6 and 1.0 add no further quartile or midpoint
    // events.
    listOf(0.3, 0.1, 0.3, 0.8, 0.6, 1.0).forEach { integration.updateAdProgress(ad, it) }
    idle()
    assertEquals(listOf("AD_FIRST_QUARTILE a1", "AD_MIDPOINT a1", "AD_THIRD_QUARTILE a1"), events.filter { "QUARTILE" in it || "MIDPOINT" in it })
  }

  @Test
  fun anAdWithoutABreakJoinsTheBreakAtItsOffsetAndMustBeLinearOrNonlinear() {
    linear("a1", 30)
    integration.createAd(AdInit(type = "nonlinear", id = "n1", timeOffset = 30))
    linear("a2", 60)
    integration.createAdBreak(AdBreakInit(timeOffset = 90))
    // a1 and n1 at 30 share one break and a2 at 60 gets its own. The explicit break at 90 stays
    // empty, and breaks are listed in offset order.
    assertEquals(listOf(listOf("a1", "n1"), listOf("a2"), emptyList()), integration.adBreaks.map { b -> b.ads.map { it.id } })
    assertEquals(listOf("linear", "nonlinear", "linear"), integration.ads.map { it.type })

    val error = assertThrows(IllegalArgumentException::class.java) { integration.createAd(AdInit(type = "video", timeOffset = 90)) }
    assertEquals("init.type must be linear or nonlinear", error.message)
    // The rejected type leaves the ad count at three.
    assertEquals(3, integration.ads.size)
  }
}
