/*
 * Robolectric tests of CastController handing playback between a base player and a Cast receiver.
 * castFrom gives the base player a source at 12 s and plays it, adds the cast integration, starts
 * casting and selects a media route. The main looper is idled between these steps so the Cast and
 * media router callbacks run. One test follows a load the receiver accepts through to stop; the
 * other follows a load it refuses, then a session stopped while the lifecycle is paused. After
 * each test the controller is destroyed and the global media router is reset.
 */
package com.valsafen.android.internal.cast

import android.os.Looper
import android.widget.FrameLayout
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.api.cast.chromecast.CastError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CastControllerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val looper = shadowOf(Looper.getMainLooper())

  // Robolectric's platform media router is new in each test: so must the app's be
  @After
  fun resetMediaRouter() = MediaRouter.resetGlobalRouter()
  private val base = EmptyContentPlayer()
  private val lifecycle = LifeCycleRegistry()
  /**
   * The result callback passed to the controller ignores its result.
   */
  private val controller = CastController(base, FrameLayout(app), ValsaFenConfig(), lifecycle, ResultCallback<Void> {})
  private val chromecast = controller.cast.chromecast
  private val integration = InternalCastIntegration(app)
  /**
   * The !! fails the test if no Cast session is current.
   */
  private val client get() = CastContext.getSharedInstance(app).sessionManager.currentCastSession!!.remoteMediaClient

  // The base player plays src from 12 s; casting starts and the stand-in device is picked, as the chooser does
  private fun castFrom(src: String, type: SourceType) {
    base.setSource(SourceDescription(listOf(TypedSource(src, type))), ValsaFenConfig(), null)
    base.currentTime = 12.0
    base.play()
    controller.addIntegration(integration)
    chromecast.start()
    // Idling lets the media router discover routes before one is picked by name.
    looper.idle()
    // single throws unless exactly one route has that name.
    MediaRouter.getInstance(app).routes.single { it.name == "stand-in device" }.select()
    looper.idle()
  }

  // Robolectric's platform media router is new in each test: so must the app's be
  @After
  fun destroy() {
    controller.destroy(true, null)
    MediaRouter.resetGlobalRouter()
  }

  @Test
  fun castingLoadsTheSourceAtThePlayersTimeAndHandsBackAtTheReceiversPosition() {
    val states = mutableListOf<PlayerCastState>()
    chromecast.addEventListener(ChromecastEventTypes.STATECHANGE, EventListener { states += it.state })
    castFrom("https://cdn.example/show.m3u8", SourceType.HLS)
    // Casting dispatches these three states in this order.
    assertEquals(listOf(PlayerCastState.AVAILABLE, PlayerCastState.CONNECTING, PlayerCastState.CONNECTED), states)
    assertTrue(controller.cast.isCasting)
    assertEquals("stand-in device", chromecast.receiverName)
    assertEquals("https://cdn.example/show.m3u8", client.mediaInfo.contentId)
    // An HLS source is loaded on the receiver with the MPEG-URL content type.
    assertEquals("application/x-mpegurl", client.mediaInfo.contentType)
    // The player's 12.0 s is passed to the receiver in milliseconds as 12000.
    assertEquals(12_000L, client.approximateStreamPosition)
    assertTrue(base.isPaused)
    // While casting, the base player is paused and holds no source.
    assertNull(base.source)

    looper.idleFor(Duration.ofSeconds(5))
    // After 5 s of looper time the receiver is at 12 + 5 = 17 s, and the controller reports the
    // receiver's time.
    assertEquals(17.0, controller.currentTime, 0.0)
    chromecast.stop()
    looper.idle()
    assertEquals(PlayerCastState.AVAILABLE, states.last())
    assertFalse(controller.cast.isCasting)
    assertEquals("https://cdn.example/show.m3u8", base.source!!.sources.single().src)
    assertEquals(17.0, base.currentTime, 0.0)
    // On stop the base player gets its source back at 17 s and plays again.
    assertFalse(base.isPaused)
  }

  @Test
  fun aLoadTheReceiverRefusesReturnsToTheBasePlayerWhereItWasAndASessionEndingInTheBackgroundLeavesItPaused() {
    val errors = mutableListOf<CastError>()
    chromecast.addEventListener(ChromecastEventTypes.ERROR, EventListener { errors += it.error })
    castFrom("https://cdn.example/show.hesp", SourceType.HESP)
    // The receiver refuses the HESP load with NOT_SUPPORTED, which reaches listeners as an error
    // event.
    assertEquals("The receiver could not load the source: NOT_SUPPORTED", errors.single().description)
    // The error in the event is the same object that chromecast.error holds.
    assertSame(errors.single(), chromecast.error)
    assertNull(client.mediaInfo)
    assertFalse(controller.cast.isCasting)
    assertEquals("https://cdn.example/show.hesp", base.source!!.sources.single().src)
    // The base player is back at 12 s and still playing.
    assertEquals(12.0 to false, base.currentTime to base.isPaused)

    base.setSource(SourceDescription(listOf(TypedSource("https://cdn.example/show.mp4", SourceType.MP4))), ValsaFenConfig(), null)
    base.play()
    // join reuses the session that is still open, so casting starts at once.
    chromecast.join()
    assertTrue(controller.cast.isCasting)
    // The lifecycle is paused before the stop, so the base player gets its source back but does
    // not resume.
    lifecycle.onPause()
    chromecast.stop()
    looper.idle()
    assertEquals("https://cdn.example/show.mp4", base.source!!.sources.single().src)
    assertTrue(base.isPaused)
  }
}
