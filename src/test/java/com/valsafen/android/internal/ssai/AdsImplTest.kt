/*
 * Drives AdsImpl through an IntegrationManager with a server-side integration registered under
 * "ssai". Setting a source calls the handler, which schedules one break of two ads through its
 * controller and returns the served source. The tests then play, skip, replace and destroy those
 * ads. Every ad event is recorded as its AdsEventTypes field name plus an ad id or break offset.
 * The main looper is idled after source changes and ad actions so that queued events arrive before
 * the assertions.
 */
package com.valsafen.android.internal.ssai

import android.os.Looper
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.integrationorder.IntegrationManager
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.player.ContentPlayerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsImplTest {
  private val ads = AdsImpl()
  private val manager = IntegrationManager(EmptyContentPlayer(), LifeCycleRegistry(), ads, ContentPlayerRegistry())
  private val events = mutableListOf<String>()
  /**
   * Maps each constant's value to its field name. get(null) works because the fields are static.
   */
  private val names = AdsEventTypes::class.java.fields.associate { it.get(null) to it.name }
  private val served = SourceDescription(listOf(TypedSource("/sdcard/Movies/with-ads.mp4", SourceType.MP4)))
  /**
   * Set by the registration factory during the first setSource. Reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var controller: ServerSideAdIntegrationController

  // Each source gets a break at 10 s of two linear ads and plays the one the handler answers, until failing is set
  private inner class Handler : ServerSideAdIntegrationHandler {
    var failing = false

    override suspend fun setSource(source: SourceDescription): SourceDescription {
      if (failing) throw IllegalStateException("ad server down")
      val adBreak = controller.createAdBreak(AdBreakInit(timeOffset = 10))
      listOf("a1", "a2").forEach { controller.createAd(AdInit(type = "linear", id = it, duration = 5), adBreak) }
      return served
    }
  }

  private val handler = Handler()

  init {
    // The factory stores the controller it is given and returns the shared handler, so a test can
    // flip handler.failing.
    ads.registerServerSideIntegration("ssai") { controller = it; handler }
    ads.addAllEventListener(EventListener { event ->
      val subject = (event as? SingleAdEvent<*>)?.ad?.id ?: (event as? AdBreakEvent<*>)?.adBreak?.timeOffset
      events += "${names[event.type]} $subject"
    })
  }

  private fun setSource() {
    manager.setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/a.mp4", SourceType.MP4))), ValsaFenConfig(), null)
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun aRegisteredHandlerSchedulesABreakThatPlaysThroughThePlayersAds() {
    setSource()
    // The manager plays the source the handler returned, not the one that was passed in.
    assertSame(served, manager.source)
    assertEquals(listOf(10), ads.scheduledAdBreaks.map { it.timeOffset })
    for (ad in ads.scheduledAds) {
      controller.beginAd(ad)
      assertTrue(ads.isPlaying)
      // Progress 0.3, 0.6 and 0.9 crosses 0.25, 0.5 and 0.75, so each ad gets exactly one
      // first-quartile, midpoint and third-quartile event.
      listOf(0.3, 0.6, 0.9, 1.0).forEach { controller.updateAdProgress(ad, it) }
      controller.endAd(ad)
    }
    idle()
    val played = { id: String -> listOf("AD_BEGIN", "AD_FIRST_QUARTILE", "AD_MIDPOINT", "AD_THIRD_QUARTILE", "AD_END").map { "$it $id" } }
    assertEquals(listOf("ADD_AD_BREAK 10", "ADD_AD a1", "ADD_AD a2", "AD_BREAK_BEGIN 10") + played("a1") + played("a2") +
      "AD_BREAK_END 10", events)
    // After both ads end nothing is playing, there is no current break and nothing remains
    // scheduled.
    assertEquals(listOf(false, null, emptyList<Any>(), emptyList<Any>()),
      listOf(ads.isPlaying, ads.currentAdBreak, ads.scheduledAdBreaks, ads.scheduledAds))
  }

  @Test
  fun aNewSourceRemovesEachAdThenItsBreakAndAFailingHandlerLeavesAnAdErrorAndNoSource() {
    val errors = mutableListOf<ErrorCode>()
    manager.addEventListener(PlayerEventTypes.ERROR) { errors += it.errorObject.code }
    setSource()
    // Clears the events so that only those from the second, failing setSource are checked.
    events.clear()
    handler.failing = true
    setSource()
    // Each ad is removed before its break.
    assertEquals(listOf("REMOVE_AD a1", "REMOVE_AD a2", "REMOVE_AD_BREAK 10"), events)
    assertEquals(listOf(ErrorCode.AD_ERROR), errors)
    // The manager keeps the handler's exception message as its error.
    assertEquals("ad server down", manager.error)
    assertNull(manager.source)
  }

  @Test
  fun skipFallsBackToSkippingTheAdAndDestroyIgnoresTheHandlersDefault() {
    setSource()
    val (first, second) = ads.scheduledAds
    controller.beginAd(first)
    ads.skip()
    idle()
    // Drops the ADD_AD_BREAK, the two ADD_AD events and AD_BREAK_BEGIN.
    assertEquals(listOf("AD_BEGIN a1", "AD_SKIP a1"), events.drop(4))
    assertEquals(listOf(second), ads.scheduledAds)
    // Skipping one ad leaves the second ad scheduled and its break current.
    assertSame(ads.scheduledAdBreaks.single(), ads.currentAdBreak)

    var destroyed = false
    // The callback passed to destroy is called.
    ads.destroy { destroyed = true }
    assertTrue(destroyed)
    assertTrue(controller.adBreaks.isEmpty() && controller.ads.isEmpty())
    assertNull(ads.currentAdBreak)
  }
}
