/*
 * Drives the PianoSdk module against a loopback server, which the cxense.endpoint system property
 * points the SDK at. Initialization sends one segment request per site group, daa then sbs.
 * server.take() returns requests in the order they arrived, so each test takes those two before it
 * reads the page, video or targeting results that follow.
 */
package com.belteren

import be.telvazo.app.LoopbackServer
import be.telvazo.app.RecordingPromise
import be.telvazo.app.appModule
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.WritableNativeMap
import io.piano.android.cxense.CxenseSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class PianoSdkModuleTest {
  private val server = LoopbackServer()
  private val module = appModule<PianoSdkModule>("PianoSdk")
  /**
   * All seven flags are true. The first test expects them back in the push's consent as seven
   * short option names in alphabetical order.
   */
  private val consent = ReadableNativeMap(
    listOf("consentRequired", "pvAllowed", "segmentAllowed", "deviceAllowed", "geoAllowed", "recsAllowed", "adAllowed")
      .associateWith { true }.toMutableMap()
  )

  @Before
  fun pointCxenseAtTheServer() {
    System.setProperty("cxense.endpoint", server.url)
    // Echoes the first siteGroupIds entry into two segment ids. A request for group sbs is
    // answered with sbs-1 and sbs-2, which getAdCustomParameters later returns as sbs-1,sbs-2.
    server.respond = { request ->
      val group = request.json().getAsJsonArray("siteGroupIds")?.get(0)?.asString
      200 to """{"segments":[{"id":"$group-1"},{"id":"$group-2"}]}"""
    }
  }

  @After
  fun stopServer() {
    // The property is JVM-wide, so it must not outlive this test's server.
    System.clearProperty("cxense.endpoint")
    server.close()
  }

  /**
   * Lowercase hex with two digits per byte, 64 characters in all; the expected skey id and ppid
   * are built with it.
   */
  private fun sha256(text: String) =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

  private fun initialize() {
    val promise = RecordingPromise()
    module.initialize("dmp-user", "api-key", consent, promise)
    assertEquals(true, promise.await().resolved)
  }

  @Test
  fun initializeFetchesBothSegmentTypesAndUserIdsReachLaterEvents() {
    initialize()
    val cxUserId = CxenseSdk.getInstance().userId
    // Segment requests arrive in a fixed order, daa then sbs. Each is signed with the dmp user and
    // a date, and each names the SDK's own user id as its identity.
    listOf("daa", "sbs").forEach { group ->
      val request = server.take()
      assertEquals("/profile/user/segment", request.path)
      assertTrue(request.header("X-cXense-Authentication")!!.startsWith("username=dmp-user date="))
      assertEquals(cxUserId, request.json().getAsJsonArray("identities")[0].asJsonObject["id"].asString)
      assertEquals(group, request.json().getAsJsonArray("siteGroupIds")[0].asString)
    }

    module.setSiteConfig("site-1", "https://www.telvazo.be/")
    module.setUserCrmId("crm-7")
    module.setUserSbsId("sbs-9")
    module.setUserEmail(" Kijker@Example.com ")
    module.sendPageEvent("Home", null)
    // Without account consent only the sbs id goes out; the crm id and the email hash are held
    // back.
    val withoutConsent = server.take().json()["events"].asJsonArray[0].asJsonObject
    assertEquals("""[{"type":"sbs","id":"sbs-9"}]""", withoutConsent["externalUserIds"].toString())

    // With account consent the same page event carries all three ids in the order daa, sbs, skey.
    // The push is authenticated with the api key instead of the dated form used for segment
    // requests.
    module.setAccountConsent(true)
    module.sendPageEvent("Home", null)
    val push = server.take()
    assertEquals("username=dmp-user apikey=api-key", push.header("X-cXense-Authentication"))
    assertEquals(
      """[{"type":"daa","id":"crm-7"},{"type":"sbs","id":"sbs-9"},{"type":"skey","id":"${sha256("kijker@example.com")}"}]""",
      push.json()["events"].asJsonArray[0].asJsonObject["externalUserIds"].toString()
    )
    assertEquals("""{"version":2,"options":["ad","device","geo","pv","recs","required","segment"]}""", push.json()["consent"].toString())
  }

  @Test
  fun initializeRejectsWithTheFirstSegmentError() {
    // Every request fails with 503. Only the daa request is taken, and the rejection carries that
    // first failure's HTTP status.
    server.respond = { 503 to "" }
    val promise = RecordingPromise()
    module.initialize("dmp-user", "api-key", consent, promise)
    assertTrue(promise.await().rejectError!!.message!!.contains("HTTP 503"))
    assertEquals("daa", server.take().json().getAsJsonArray("siteGroupIds")[0].asString)

    // Port 1 on loopback is expected to refuse the connection, and the rejection is then the
    // ConnectException itself.
    System.setProperty("cxense.endpoint", "http://127.0.0.1:1")
    val unreachable = RecordingPromise()
    module.initialize("dmp-user", "api-key", consent, unreachable)
    assertTrue(unreachable.await().rejectError is java.net.ConnectException)
  }

  @Test
  fun pageAndVideoEventsNeedASiteIdAndVideoEventsGoOutPerOrigin() {
    initialize()
    server.take()
    server.take()
    // No site id is set yet, so neither this page event nor the video event after it is sent. The
    // first push taken below is the page event sent after setSiteConfig.
    module.sendPageEvent("Home", "https://www.telvazo.be/home")
    module.sendVideoEvent("play", "Play", ReadableNativeMap(mutableMapOf("nodeId" to "n1")))
    module.setSiteConfig("site-1", "https://www.telvazo.be/")
    module.setUserSbsId("sbs-9")
    module.sendPageEvent("Journaal", "https://www.telvazo.be/journaal")

    val page = server.take().json()["events"].asJsonArray[0].asJsonObject
    assertEquals("pageView", page["type"].asString)
    assertEquals("site-1", page["siteId"].asString)
    assertEquals("https://www.telvazo.be/journaal", page["location"].asString)
    // Each group, sbs then daa, gets the page name as its program and android as native.
    assertEquals(
      """[{"name":"sbs-app-program","value":"Journaal"},{"name":"sbs-app-native","value":"android"},""" +
        """{"name":"daa-app-program","value":"Journaal"},{"name":"daa-app-native","value":"android"}]""",
      page["customParameters"].toString()
    )

    // One video event yields one request per origin, daa-app first. Both reuse the page view's rnd
    // as videoId and prefix the data keys, renaming duration to data_videoDuration.
    module.sendVideoEvent("play", "Play", ReadableNativeMap(mutableMapOf("nodeId" to "n1", "duration" to "600")))
    val events = listOf(server.take(), server.take()).map { it.json()["events"].asJsonArray[0].asJsonObject }
    assertEquals(listOf("daa-app", "sbs-app"), events.map { it["origin"].asString })
    events.forEach {
      assertEquals("performance", it["type"].asString)
      assertEquals("play", it["eventType"].asString)
      assertEquals(page["rnd"].asString, it["videoId"].asString)
      assertEquals(
        """[{"name":"data_nodeId","value":"n1"},{"name":"data_videoDuration","value":"600"}]""",
        it["customParameters"].toString()
      )
    }
    // Without account consent the daa origin carries no identity, while the sbs origin carries the
    // sbs id.
    assertEquals("[]", events[0]["userIdentities"].toString())
    assertEquals("""[{"type":"sbs","id":"sbs-9"}]""", events[1]["userIdentities"].toString())
  }

  @Test
  fun adTargetingNeedsAPageViewAndAdConsentTwoForSegmentsAndPpid() {
    val noPage = RecordingPromise()
    module.getAdCustomParameters("false", 2, noPage)
    assertEquals("no_page_event", noPage.await().rejectCode)

    initialize()
    module.setSiteConfig("site-1", "https://www.telvazo.be/")
    module.sendPageEvent("Home", null)
    // Two segment requests, then the page push.
    repeat(3) { server.take() }

    // At ad consent 1 the map holds the consent and prime as passed, but no cxid.
    val limitedMap = RecordingPromise().also { module.getAdCustomParameters("true", 1, it) }.await().resolved as WritableNativeMap
    assertEquals("1", limitedMap.getString("adConsent"))
    assertEquals("true", limitedMap.getString("prime"))
    assertFalse(limitedMap.hasKey("cxid"))

    // At ad consent 2 it adds both segment lists as the server returned them, the SDK user id, the
    // site and a 32-character cxprnd.
    val full = RecordingPromise().also { module.getAdCustomParameters("false", 2, it) }.await().resolved as WritableNativeMap
    assertEquals("sbs-1,sbs-2", full.getString("sbs_segments"))
    assertEquals("daa-1,daa-2", full.getString("dat_segments"))
    assertEquals(CxenseSdk.getInstance().userId, full.getString("cxid"))
    assertEquals("site-1", full.getString("cxsiteid"))
    assertEquals(32, full.getString("cxprnd")!!.length)

    // The ppid is null at consent 1 and the SHA-256 hex of the SDK user id at consent 2.
    assertNull(RecordingPromise().also { module.getPpid(1, it) }.await().resolved)
    assertEquals(
      sha256(CxenseSdk.getInstance().userId),
      RecordingPromise().also { module.getPpid(2, it) }.await().resolved
    )
  }
}
