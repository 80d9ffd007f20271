/*
 * Drives the Widevine DRM controller through CoreDrm against Robolectric's MediaDrm shadow and a
 * loopback licence server. It covers licences through registered content protection integrations,
 * offline licences that are saved, restored and removed, refused licences, key expiry, device
 * provisioning, pruning of old offline licences, and key requests that only a new key id triggers.
 * Each core() is a fresh CoreDrm whose configuration points at /license with an x-user header, and
 * it collects offline session events in offline.
 */
package com.valsafen.android.internal.drm

import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.drm.NativeContentProtectionIntegrationBuilder
import com.valsafen.android.internal.drm.CoreDrm.Companion.pssh
import com.valsafen.android.internal.s2.WidevineSession
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.drm.widevine.DrmInfo
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.event.MediaControllerEventTypes
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaDrm
import java.nio.ByteBuffer
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DefaultDrmControllerTest {
  /**
   * The server answers a key for each kid a challenge names, and answers /provision with a
   * certificate.
   */
  private val server = LoopbackServer().also(CoreDrm::licenseServer)
  /**
   * Two random key ids. pssh(keyIds) builds a version 1 box that lists both.
   */
  private val keyIds = listOf(UUID.randomUUID(), UUID.randomUUID())
  private val offline = mutableListOf<DrmOfflineSessionEvent>()
  /**
   * key picks the integration CoreDrm uses. The configuration's own integration stays "custom",
   * which start registers.
   */
  private fun core(key: String = "custom") = CoreDrm(
    """{"integration":"custom","widevine":{"licenseAcquisitionURL":"${server.url}/license","headers":{"x-user":"u1"}}}""", key
  ).also { it.controller.addEventListener(MediaControllerEventTypes.DRMOFFLINESESSION) { e -> offline.add(e) } }

  /**
   * Registers a factory under key that returns the given integration.
   */
  private fun register(key: String, integration: ContentProtectionIntegration) =
    NativeContentProtectionIntegrationBuilder.getInstance().add(key) { integration }

  /**
   * Idles the main looper first, so key status changes posted there are applied before the query.
   */
  private fun statuses(session: DrmSession): Map<String, String> {
    shadowOf(Looper.getMainLooper()).idle()
    return session.queryKeyStatus()
  }

  @Before
  fun start() {
    AppContextHelper.getSingleTon().setContext(RuntimeEnvironment.getApplication())
    register("custom", object : ContentProtectionIntegration {})
  }

  @After
  fun stop() = server.close()

  @Test
  fun aLicenceThroughTheRegisteredIntegrationMakesTheKeysUsable() {
    // This integration adds a header to each licence request and passes the request on.
    register("headers", object : ContentProtectionIntegration {
      override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) =
        callback.request(request.apply { headers = headers + ("x-integration" to "example") })
    })
    val core = core("headers")
    val session = core.openSession()
    assertTrue(core.license(session, pssh(keyIds)).isSuccess)
    val got = server.take()
    // The server must see both the header added by the integration and the configuration's x-user
    // header.
    assertEquals("/license" to "example", got.path to got.header("x-integration"))
    assertEquals("u1", got.header("x-user"))
    // The challenge type matches the "temporary" session that openSession opens.
    assertEquals("temporary", got.json()["type"].asString)
    // One "usable" status for each of the two key ids.
    assertEquals(listOf("usable", "usable"), statuses(session).values.toList())
  }

  @Test
  fun offlineKeysAreSavedRestoredAndRemovedWithTheirTask() {
    val core = core()
    // Offline mode turns the challenge type into "persistent-license", as the next assertion
    // shows.
    core.drm.setCreatingOfflineLicense()
    assertTrue(core.license(core.openSession(), pssh(keyIds)).isSuccess)
    assertEquals("persistent-license", server.take().json()["type"].asString)
    assertEquals(keyIds, offline.single().keyIds)
    val storage = DrmOfflineSessionStorage.getInstance()
    val keySetId = storage.getOfflineKeySetId(keyIds[0])
    // Both key ids of one licence are stored under the same key set id.
    assertArrayEquals(keySetId, storage.getOfflineKeySetId(keyIds[1]))
    // A new CoreDrm restores the stored licence: its sessions are released and their keys are
    // ready.
    val restored = core()
    assertTrue(restored.drm.createDrmOfflineSession(pssh(keyIds)))
    assertTrue(restored.drm.sessions.all { it.getReleased() && it.getKeysReady() })
    // Saving and then removing task data drops the stored key set. A later restore then fails, and
    // the MediaDrm no longer knows the licence.
    storage.saveTaskDrmData("task-1", keyIds)
    storage.removeTaskDrmData("task-1")
    assertNull(storage.getOfflineKeySetId(keyIds[0]))
    assertFalse(core().drm.createDrmOfflineSession(pssh(keyIds)))
    assertEquals(android.media.MediaDrm.OFFLINE_LICENSE_STATE_UNKNOWN, core.drm.mediaDrm!!.getOfflineLicenseState(keySetId))
  }

  @Test
  fun refusedLicencesFailTheSession() {
    // The licence server now refuses every request with a 500.
    server.respond = { 500 to "licence refused" }
    val core = core()
    core.drm.setCreatingOfflineLicense()
    val session = core.openSession()
    // The refusal surfaces as a DeniedByServerException. The session gets no key statuses, and the
    // offline event carries CACHE_CONTENT_PROTECTION_ERROR.
    assertTrue(core.license(session, pssh(keyIds)).exceptionOrNull() is android.media.DeniedByServerException)
    assertTrue(statuses(session).isEmpty())
    assertEquals(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, offline.single().error.code)
    register("refusing", object : ContentProtectionIntegration {
      // An integration's error reaches CoreDrm.future as "CODE: message", with the code
      // CONTENT_PROTECTION_LICENSE_ERROR.
      override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) = callback.error(Exception("no rights"))
    })
    val refusing = core("refusing")
    val error = refusing.license(refusing.openSession(), pssh(keyIds)).exceptionOrNull()
    assertEquals("CONTENT_PROTECTION_LICENSE_ERROR: no rights", error?.message)
  }

  @Test
  fun anExpiredKeyRenewsTheSession() {
    val core = core()
    // The cast exposes the session id and the keys-ready flag.
    val session = core.openSession() as WidevineSession
    core.license(session, pssh(keyIds)).getOrThrow()
    val before = session.getSessionId()
    var updates = 0
    session.addEventsListener(object : DrmSession.EventsListener {
      override fun onKeysUpdated() { updates++ }
      override fun onClose() {}
      override fun onMessage(destinationUrl: String, message: ByteBuffer?) {}
    })
    statuses(session)
    Shadow.extract<ShadowMediaDrm>(core.drm.mediaDrm).expireKeys()
    // Expired keys report under an empty key id. The session then has a new id and its keys are
    // not ready, and its listener has counted two key updates.
    assertEquals(mapOf("" to "expired"), statuses(session))
    assertFalse(before.contentEquals(session.getSessionId()) || session.getKeysReady())
    assertEquals(2, updates)
  }

  @Test
  fun anUnprovisionedDeviceIsProvisionedBeforeTheSession() {
    // Makes the shadowed device unprovisioned, with a provisioning URL on the server.
    ShadowMediaDrm.setUnprovisioned("${server.url}/provision?device=test")
    val core = core()
    val session = core.openSession()
    val got = server.take()
    // Opening the session provisions first. The query keeps the URL's own parameter and adds the
    // signed request.
    assertEquals("/provision" to "device=test&signedRequest=provision-request", got.path to got.query)
    assertTrue(core.license(session, pssh(keyIds)).isSuccess)
  }

  @Test
  fun removeOldOfflineLicensesKeepsTheNewest() {
    val core = core()
    core.drm.setCreatingOfflineLicense()
    // Opening a session creates the MediaDrm. Removing its offline licences leaves only the three
    // made below.
    val drm = core.openSession().let { core.drm.mediaDrm!! }
    drm.offlineLicenseKeySetIds.forEach(drm::removeOfflineLicense)
    repeat(3) { core.license(core.openSession(), pssh(listOf(UUID.randomUUID()))).getOrThrow() }
    val newest = drm.offlineLicenseKeySetIds.last()
    // Keeping one licence keeps the newest of the three.
    core.drm.removeOldOfflineLicenses(1)
    assertArrayEquals(newest, drm.offlineLicenseKeySetIds.single())
  }

  @Test
  fun onlyANewKeyIdAsksTheCoreForALicence() {
    val core = core()
    val requests = mutableListOf<DrmInfo>()
    core.controller.addEventListener(MediaControllerEventTypes.DRMREQUEST) { requests.add(it.drmInfo) }
    // A key id of 16 bytes, each 1.
    val kid = ByteArray(16) { 1 }
    core.drm.dispatchRequestEvent(DrmInfo(ByteArray(0), kid))
    core.drm.dispatchRequestEvent(DrmInfo(pssh(keyIds), kid))
    core.drm.dispatchRequestEvent(DrmInfo(pssh(keyIds), kid.clone()))
    core.drm.dispatchRequestEvent(DrmInfo(pssh(keyIds), ByteArray(16) { 2 }))
    // Four dispatches yield two requests, one for key id 1 and one for key id 2. A repeated key
    // id, even as a cloned array, asks for nothing more.
    assertEquals(listOf(1, 2), requests.map { it.drmKeyId[0].toInt() })
  }
}
