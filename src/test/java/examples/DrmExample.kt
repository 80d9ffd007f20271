package examples

import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.drm.NativeContentProtectionIntegrationBuilder
import com.valsafen.android.internal.drm.CoreDrm
import com.valsafen.android.internal.s2.WidevineSession
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.mediacodec.event.MediaControllerEventTypes
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.util.UUID

/**
 * Plays the player's core for DRM (CoreDrm in the tests): a loopback licence server at the licence address of the
 * first source's drm in src/test/resources/examples/source-description.json answers keys for the ids a challenge
 * names; an app's content protection integration, registered under the drm's integration, adds a header. A media
 * controller's Widevine session (the device's CDM: ShadowMediaDrm) makes a key request of a v1 PSSH with two key ids;
 * the challenge goes through the integration and the player's network, the licence into the session. Then offline:
 * the key ids stored, and a new controller restoring their session.
 */
@RunWith(RobolectricTestRunner::class)
class DrmExample {
  @Test
  fun run() {
    // The application context must be set before any CoreDrm is made.
    AppContextHelper.getSingleTon().setContext(RuntimeEnvironment.getApplication())
    val file = File("src/test/resources/examples/source-description.json").readText()
    // Only the first source's drm is read. The cast throws unless it is a pre-integration
    // configuration.
    val drm = ValsaFenSerializer.fromJson(file, SourceDescription::class.java).sources[0].drm as DRMPreIntegrationConfiguration
    // This JSON is what each CoreDrm below is built from.
    val json = ValsaFenSerializer.toJson(drm)
    println("drm of the source: $json")
    // The factory is registered under the drm's integration. It wraps the request and passes it on
    // through callback.request.
    NativeContentProtectionIntegrationBuilder.getInstance().add(drm.integration) {
      println("integration built for ${it.javaClass.simpleName}")
      object : ContentProtectionIntegration {
        override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
          println("integration: ${request.method} ${request.url} (${request.body?.size} bytes), adds x-integration")
          // headers + pair builds a new map, which apply assigns to the same request.
          callback.request(request.apply { headers = headers + ("x-integration" to "telvazo-app") })
        }
      }
    }
    // One PSSH naming both key ids, which the licence server answers keys for.
    val pssh = CoreDrm.pssh(listOf(UUID.fromString("6f2e2b1c-1d3a-4b5e-8f70-112233445566"), UUID.fromString("0a1b2c3d-4e5f-4a6b-9c7d-8e9fa0b1c2d3")))
    // The server listens on the licence URL's port, so requests to that address reach it. use
    // closes it at the end.
    LoopbackServer(URL(drm.widevine!!.licenseAcquisitionURL).port).use { server ->
      CoreDrm.licenseServer(server)
      val core = CoreDrm(json)
      val session = core.openSession() as WidevineSession
      println("licence: ${core.license(session, pssh).fold({ "in the session" }, { "failed $it" })}")
      // take() returns the request the server got; the two headers show the token and the
      // integration's addition both arrived.
      server.take().let { println("server got ${it.method} ${it.path} x-user-token=${it.header("x-user-token")} x-integration=${it.header("x-integration")} ${it.body}") }
      // Delivers key status updates queued on the main looper before they are queried.
      shadowOf(Looper.getMainLooper()).idle()
      println("key statuses ${session.queryKeyStatus().values}, device ${core.drm.mediaDrm!!.queryKeyStatus(session.getSessionId())}")
      println("> offline")
      val offline = CoreDrm(json)
      offline.controller.addEventListener(MediaControllerEventTypes.DRMOFFLINESESSION) { println("offline session event: key ids ${it.keyIds}, error ${it.error?.reason}") }
      // This must be set before license(), so the licence is stored rather than only loaded.
      offline.drm.setCreatingOfflineLicense()
      println("licence: ${offline.license(offline.openSession(), pssh).fold({ "stored" }, { "failed $it" })}")
      println("server got ${server.take().body}")
      // A fresh CoreDrm restores the session from the stored key ids.
      println("a new controller's createDrmOfflineSession: ${CoreDrm(json).drm.createDrmOfflineSession(pssh)}")
    }
  }
}
