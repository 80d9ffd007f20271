package com.valsafen.android.internal.drm

import android.util.Base64
import be.telvazo.app.LoopbackServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration
import com.valsafen.android.core.player.Callback
import com.valsafen.android.core.player.drm.LicenseOrRequest
import com.valsafen.android.core.player.drm.NativeContentProtectionIntegrationBuilder
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.mediacodec2.MediaControllerImpl
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.s2.DrmUtils
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import kotlinx.coroutines.runBlocking
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox
import org.mp4parser.tools.UUIDConverter
import java.net.URL
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Plays the player's core for DRM (in the tests and DrmExample): a media controller from the factory, Widevine
 * sessions from its DRM controller, key requests from a PSSH, and each challenge through the app's content protection
 * integration registered under the key the core names (by default the DRM configuration's integration): the request it gives
 * is sent through the player's network, the response goes back through it, and the licence it gives into the session.
 */
class CoreDrm(private val drmConfiguration: String, key: String? = null) {
  val controller = MediaControllerFactory(LifeCycleRegistry()).createMediaController() as MediaControllerImpl
  val drm get() = controller.drmController
  val network = InterceptableNetwork()
  /**
   * The configuration must be a pre-integration one with widevine set; otherwise the cast or the
   * !! below throws.
   */
  private val configuration = ValsaFenSerializer.fromJson(drmConfiguration, DRMConfiguration::class.java) as DRMPreIntegrationConfiguration
  /**
   * Without a key, the integration the configuration names is used; a configuration without one
   * throws here.
   */
  private val key = key ?: configuration.integration!!
  private val builder = NativeContentProtectionIntegrationBuilder.getInstance()

  /** A session as the core opens it (after provisioning, if the device needs it). */
  fun openSession(): DrmSession = future { drm.openSession("temporary", it) }

  /** The key request of the PSSH, its licence through the integration and the network, the licence in the session. */
  fun license(session: DrmSession, pssh: ByteArray): Result<Unit> = runCatching {
    // The integration is built under the key for this configuration before any request reaches it.
    builder.build(key, drmConfiguration)
    var challenge: ByteBuffer? = null
    // The challenge arrives through onMessage while generateRequest runs, so the listener has to
    // be added first.
    session.addEventsListener(object : DrmSession.EventsListener {
      override fun onKeysUpdated() {}
      override fun onClose() {}
      override fun onMessage(destinationUrl: String, message: ByteBuffer?) { challenge = message }
    })
    // Any failure from here on ends up in the returned Result, because of runCatching.
    session.generateRequest(0, pssh).getOrThrow()
    val request = Request(configuration.widevine!!.licenseAcquisitionURL).apply {
      method = RequestMethod.POST
      headers = configuration.widevine!!.headers.orEmpty()
      // If no message arrived, challenge!! throws; array() needs a heap-backed buffer.
      body = challenge!!.array()
    }
    // The integration answers with either a licence or a request to send. Only a request goes over
    // the network and its response back through the integration.
    var answer = future<LicenseOrRequest> { builder.onLicenseRequest(ValsaFenSerializer.toJson(request), key, it) }
    if (answer.type == "request") {
      val sent = ValsaFenSerializer.fromJson(answer.request, Request::class.java)
      val response = runBlocking {
        network.createInterceptableRequest(sent.method.name, URL(sent.url), sent.headers, sent.body, RequestType.CONTENT_PROTECTION).open()
      }
      // The response as the integration receives it: the request JSON it gave, the status, the
      // headers and the body in Base64 without line breaks.
      val json = JsonObject().apply {
        addProperty("request", answer.request)
        addProperty("url", sent.url)
        addProperty("status", response.status)
        addProperty("statusText", response.statusText.orEmpty())
        add("headers", ValsaFenSerializer.toJsonTree(response.headers))
        addProperty("body", Base64.encodeToString(runBlocking { response.getBody() }, Base64.NO_WRAP))
      }
      answer = future { builder.onLicenseResponse(json.toString(), key, it) }
    }
    // Both paths end with the licence in Base64, which is decoded into the session.
    session.update(Base64.decode(answer.license, Base64.DEFAULT)).getOrThrow()
  }

  companion object {
    /** What a call gives its callback; an error as an exception "CODE: message". */
    fun <T> future(call: (Callback<T>) -> Unit): T {
      // The callback may complete the future on another thread; get blocks until it does.
      val result = CompletableFuture<T>()
      call(object : Callback<T> {
        override fun onSuccess(value: T) { result.complete(value) }
        override fun onError(code: ErrorCode, message: String?) { result.completeExceptionally(IllegalStateException("$code: $message")) }
      })
      // A call waits at most 10 s (TimeoutException otherwise); a callback error is rethrown as
      // its own exception, not as an ExecutionException.
      return try { result.get(10, TimeUnit.SECONDS) } catch (e: ExecutionException) { throw e.cause!! }
    }

    /** A PSSH box of the system, with key ids (version 1) or the system's data (version 0). */
    fun pssh(keyIds: List<UUID>, systemId: UUID = DrmUtils.WIDEVINE_UUID, data: ByteArray = ByteArray(0)): ByteArray =
      DrmUtils.boxBytes(ProtectionSystemSpecificHeaderBox(UUIDConverter.convert(systemId), data).apply {
        // With no key ids the box is version 0 and carries the data; with key ids it is version 1.
        version = if (keyIds.isEmpty()) 0 else 1
        this.keyIds = keyIds
      })

    /** Makes the server a licence server: keys for the ids a challenge names; /provision answers a certificate. */
    fun licenseServer(server: LoopbackServer) {
      server.respond = { request ->
        if (request.path == "/provision") 200 to "certificate"
        else 200 to JsonObject().apply {
          add("keys", JsonArray().apply {
            // Each kid the challenge's JSON names gets its own key, all with the same k.
            request.json().getAsJsonArray("kids").forEach { kid ->
              add(JsonObject().apply { addProperty("kty", "oct"); addProperty("kid", kid.asString); addProperty("k", "c2VjcmV0LWtleS0xMjM0") })
            }
          })
        }.toString()
      }
    }
  }
}
