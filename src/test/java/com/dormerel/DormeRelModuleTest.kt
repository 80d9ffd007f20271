/*
 * Sends events through the DormeRel module to a loopback collect server, set up with the server
 * url and site 612. Nothing sent before consent or while opted out reaches the server, so the
 * first request taken is the first event after setConsent(true). Media heartbeats are timed by
 * Robolectric's paused main looper, which idle moves forward.
 */
package com.dormerel

import android.os.Looper
import be.telvazo.app.LoopbackServer
import be.telvazo.app.RecordingPromise
import be.telvazo.app.appModule
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DormeRelModuleTest {
  private val server = LoopbackServer()
  private val module = appModule<DormeRelModule>("DormeRel").apply { initialize(server.url, 612) }
  private val none = ReadableNativeMap()

  @After
  fun stopServer() = server.close()

  /** The next event the collect server receives: its name and data. */
  private fun nextEvent(): Pair<String, JsonObject> {
    val event = server.take().json()["events"].asJsonArray[0].asJsonObject
    return event["name"].asString to event["data"].asJsonObject
  }

  /**
   * Advances the main looper's clock, running any delayed tasks that fall due within that span.
   */
  private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  @Test
  fun eventsCarryTypedPropertiesTheUserAndIdsOnlyWithAudienceConsent() {
    // Neither of the first two events is sent; the request taken below carries the third.
    module.sendEvent("page.display", ReadableNativeMap(mutableMapOf("page" to "before consent")))
    module.setConsent(false)
    module.sendEvent("page.display", ReadableNativeMap(mutableMapOf("page" to "opted out")))
    module.setConsent(true)
    module.setUserId("user-5")
    module.sendEvent(
      "page.display",
      ReadableNativeMap(mutableMapOf("page" to "home", "count" to 3.0, "amount" to 2.5, "live" to true, "nothing" to null))
    )

    val request = server.take()
    val ids = RecordingPromise().also { module.getTrackingIds(it) }.await().resolved as WritableNativeMap
    // The query carries the site and the visitor id as idclient.
    assertEquals("s=612&idclient=${ids.getString("visitorId")}", request.query)
    assertEquals("user-5", ids.getString("userId"))
    assertNull(ids.getString("mediaSessionId"))
    val event = request.json()["events"].asJsonArray[0].asJsonObject
    assertEquals("page.display", event["name"].asString)
    // 3.0 is written as the integer 3, the null property is dropped, and user_id is appended from
    // setUserId.
    assertEquals("""{"page":"home","count":3,"amount":2.5,"live":true,"user_id":"user-5"}""", event["data"].toString())

    module.setUserId(null)
    module.sendEvent("click.action", none)
    // With the user id cleared, no user_id is added, so empty properties stay empty.
    assertEquals("{}", nextEvent().second.toString())
  }

  @Test
  fun mediaSessionSendsItsEventsAndHeartbeatsWhilePlayingOrBuffering() {
    module.setConsent(true)
    val sessionId = RecordingPromise().also { module.startMediaSession("video-1", null, it) }.await().resolved as String
    // getTrackingIds resolves at once here, which is why resolved is read without await.
    assertEquals(sessionId, (RecordingPromise().also { module.getTrackingIds(it) }.resolved as WritableNativeMap).getString("mediaSessionId"))

    module.sendMediaEvent("av.play", 0, none)
    module.sendMediaEvent("av.buffer.start", 0, none)
    // Five seconds of buffering yield one buffer heartbeat. Ten seconds of playing after av.start
    // yield two heartbeats, at positions 5_000 and 10_000.
    idle(5)
    module.sendMediaEvent("av.start", 0, ReadableNativeMap(mutableMapOf("av_broadcasting_type" to "OnDemand")))
    idle(10)
    module.sendMediaEvent("av.pause", 10_000, none)
    // No heartbeat is sent during the 30 s of pause or the 60 s after stop.
    idle(30)
    // A seek from 10_000 back to 4_000 is sent as av.backward, with 10_000 as
    // av_previous_position.
    module.sendSeekMediaEvent(10_000, 4_000, none)
    module.sendSpeedMediaEvent(2.0, none)
    module.sendMediaEvent("av.resume", 4_000, none)
    module.sendMediaEvent("av.rebuffer.start", 4_000, none)
    module.sendMediaEvent("av.subtitle.on", 4_000, none)
    module.sendMediaEvent("av.chapter", 4_000, none)
    module.sendErrorMediaEvent("decoder failed", none)
    module.stopMediaSession(4_000, none)
    idle(60)
    module.sendEvent("after.stop", none)

    // Exactly sixteen events arrive. The id checks below leave out the last one, which is sent
    // after stop.
    val events = List(16) { nextEvent() }
    assertEquals(
      listOf(
        "av.play", "av.buffer.start", "av.buffer.heartbeat", "av.start", "av.heartbeat", "av.heartbeat", "av.pause",
        "av.backward", "av.speed", "av.resume", "av.rebuffer.start", "av.subtitle.on", "av.chapter", "av.error", "av.stop",
        "after.stop",
      ),
      events.map { it.first }
    )
    events.dropLast(1).forEach {
      assertEquals("video-1", it.second["av_content_id"].asString)
      assertEquals(sessionId, it.second["av_session_id"].asString)
    }
    assertEquals("OnDemand", events[3].second["av_broadcasting_type"].asString)
    assertEquals(listOf(5_000, 10_000), events.slice(4..5).map { it.second["av_position"].asInt })
    assertEquals(10_000, events[7].second["av_previous_position"].asInt)
    assertEquals("2.0", events[8].second["av_speed"].asString)
    assertEquals("decoder failed", events[13].second["av_player_error"].asString)
  }
}
