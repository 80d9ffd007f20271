/*
 * Robolectric tests of ChromecastImpl and GlobalChromecastImpl. One test checks that the cast
 * state follows whether a cast integration is set. The other checks that a session starts through
 * the chooser dialog of the resumed activity and stops once started. Calls made from another
 * thread take effect only after the main looper is idled.
 */
package com.valsafen.android.internal.chromecast

import android.app.Activity
import android.os.Looper
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.internal.activity.ActivityTracker
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ChromecastTest {
  private val app = RuntimeEnvironment.getApplication()
  private val looper = shadowOf(Looper.getMainLooper())

  // Robolectric's platform media router is new in each test: so must the app's be
  @After
  fun resetMediaRouter() = MediaRouter.resetGlobalRouter()
  /**
   * Keeps only the part of each log message before its first comma, so the tests compare only the
   * leading words.
   */
  private fun logs() = ShadowLog.getLogsForTag("THEO_Chromecast").map { it.msg.substringBefore(',') }

  @Test
  fun withoutAnIntegrationTheChromecastIsUnavailableAndSettingOneDispatchesItsState() {
    val chromecast = ChromecastImpl()
    val states = mutableListOf<PlayerCastState>()
    chromecast.addEventListener(ChromecastEventTypes.STATECHANGE, EventListener { states += it.state })
    chromecast.start()
    // With no integration, start leaves the state UNAVAILABLE and dispatches no event, since only
    // AVAILABLE is recorded later.
    assertEquals(PlayerCastState.UNAVAILABLE, chromecast.state)
    assertFalse(chromecast.isCasting)
    assertNull(chromecast.receiverName)

    val integration = InternalCastIntegration(app)
    chromecast.castIntegration = integration
    looper.idle()
    assertEquals(listOf(PlayerCastState.AVAILABLE), states)
    chromecast.castIntegration = null
    integration.destroy()
    looper.idle()
    // Clearing and destroying the integration dispatches UNAVAILABLE.
    assertEquals(listOf(PlayerCastState.AVAILABLE, PlayerCastState.UNAVAILABLE), states)
  }

  @Test
  fun aSessionStartsFromTheResumedActivitysChooserAndStopsOnceStartedAlsoWhenAskedOffTheMainThread() {
    val global = GlobalChromecastImpl.getInstance()
    global.stopSession()
    global.startSession()
    assertNull(ShadowDialog.getLatestDialog())
    // With no activity, both calls only log; no dialog appears.
    assertEquals(listOf("Tried to call stopSession()", "Tried to call startSession()"), logs())

    val activity = Robolectric.buildActivity(Activity::class.java).create()
    activity.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
    // The tracker is given the activity before it resumes, so it sees the resumed activity.
    ActivityTracker.init(activity.get())
    activity.start().resume()
    thread { global.startSession() }.join()
    // A start asked for off the main thread is posted: the dialog shows only after the looper is
    // idled.
    assertNull(ShadowDialog.getLatestDialog())
    looper.idle()
    assertTrue((ShadowDialog.getLatestDialog() as MediaRouteChooserDialog).isShowing)

    MediaRouter.getInstance(app).routes.single { it.name == "stand-in device" }.select()
    val sessions = CastContext.getSharedInstance(app).sessionManager
    thread { global.stopSession() }.join()
    // A stop off the main thread likewise ends the session only after the idle.
    assertNotNull(sessions.currentCastSession)
    looper.idle()
    assertNull(sessions.currentCastSession)
    activity.pause().stop().destroy()
  }
}
