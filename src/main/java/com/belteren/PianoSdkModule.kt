/*
 * Bridges React Native calls, under the module name "PianoSdk", to the Cxense SDK. initialize sets
 * the credentials and consent flags, then fetches user segments. The setters only store site and
 * user data in fields, which later event calls read. sendPageEvent builds and pushes a page view
 * and keeps it as lastEvent. The video, ad-parameter and performance calls then reuse that event's
 * rnd value. setSiteConfig has to come first, because with an empty siteId both event senders do
 * nothing.
 */
package com.belteren

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.belteren.event.OriginType
import com.belteren.event.UserIdentifierType
import com.belteren.segment.SegmentRequest
import com.belteren.segment.SegmentStore
import com.belteren.segment.UserSegmentType
import com.belteren.skey.SkeyBuilder
import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.model.ConsentSettings
import io.piano.android.cxense.model.CustomParameter
import io.piano.android.cxense.model.ExternalUserId
import io.piano.android.cxense.model.PageViewEvent
import io.piano.android.cxense.model.PerformanceEvent
import io.piano.android.cxense.model.UserIdentity
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Suppress("unused")
class PianoSdkModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "PianoSdk"

  /**
   * An empty siteId means no site is set yet; sendPageEvent and sendVideoEvent return early while
   * it is empty.
   */
  private var siteId = ""
  private var location = ""
  /**
   * These ids are attached to events only when non-empty, and getUserId hides the CRM id and skey
   * unless accountConsent is true.
   */
  private var userCrmId = ""
  private var userSbsId = ""
  private var userSkey = ""

  private var accountConsent = false

  /**
   * Latest page view sent. Its rnd becomes the video events' videoId and the cxprnd ad parameter,
   * and getAdCustomParameters rejects while it is null.
   */
  private var lastEvent: PageViewEvent? = null

  @ReactMethod
  fun initialize(userName: String, apiKey: String, options: ReadableMap, promise: Promise) {
    val cxense = CxenseSdk.getInstance()
    val configuration = cxense.configuration
    // The provider closes over the initialize arguments, so later SDK requests use these
    // credentials; the persistent id is always empty.
    configuration.credentialsProvider = object : CredentialsProvider {

      override fun getUsername() = userName

      override fun getApiKey() = apiKey

      override fun getDmpPushPersistentId(): String = ""

    }
    // Consent is applied before segments are requested, so the segment calls run under these
    // flags.
    applyConsentOptions(options, configuration.consentSettings)
    requestSegments(promise)
  }

  private fun applyConsentOptions(options: ReadableMap, settings: ConsentSettings) {
    // Reads seven boolean keys from options and chains them onto the SDK's consent settings.
    settings
      .consentRequired(options.getBoolean("consentRequired"))
      .pvAllowed(options.getBoolean("pvAllowed"))
      .segmentAllowed(options.getBoolean("segmentAllowed"))
      .deviceAllowed(options.getBoolean("deviceAllowed"))
      .geoAllowed(options.getBoolean("geoAllowed"))
      .recsAllowed(options.getBoolean("recsAllowed"))
      .adAllowed(options.getBoolean("adAllowed"))
    settings.version = 2
  }

  @ReactMethod
  fun setSiteConfig(siteId: String, location: String) {
    this.siteId = siteId
    this.location = location
  }

  @ReactMethod
  fun setUserCrmId(userCrmId: String) {
    this.userCrmId = userCrmId
  }

  @ReactMethod
  fun setUserSbsId(userSbsId: String) {
    this.userSbsId = userSbsId
  }

  @ReactMethod
  @Throws(NoSuchAlgorithmException::class)
  fun setUserEmail(userEmail: String) {
    // If build returns null, or its key is null, the skey becomes empty, and getUserId then leaves
    // it off events.
    userSkey = SkeyBuilder()
      .setEmail(userEmail)
      .build()
      ?.key ?: ""
  }

  @ReactMethod
  fun setAccountConsent(accountConsent: Boolean) {
    this.accountConsent = accountConsent
  }

  @ReactMethod
  fun sendPageEvent(programName: String, location: String?) {

    // Clearing lastEvent here makes getAdCustomParameters reject instead of describing an earlier
    // page.
    if (siteId.isEmpty()) {
      lastEvent = null
      return
    }

    // A non-null location argument overrides the one stored by setSiteConfig.
    val builder = PageViewEvent.Builder(siteId, location ?: this.location)

    builder.customParameters.add(CustomParameter("sbs-app-program", programName))
    builder.customParameters.add(CustomParameter("sbs-app-native", "android"))
    builder.customParameters.add(CustomParameter("daa-app-program", programName))
    builder.customParameters.add(CustomParameter("daa-app-native", "android"))

    // Each identifier type is checked and empty ids are skipped; for example, with accountConsent
    // false only a non-empty SBS id is attached.
    UserIdentifierType.values()
      .forEach { type ->
        getUserId(type).let { id ->
          if (id.isNotEmpty()) {
            builder.externalUserIds.add(ExternalUserId(type.userType, id))
          }
        }
      }

    val event = builder.build()
    // Stored before the push, so later video and ad calls refer to this page.
    lastEvent = event

    CxenseSdk.getInstance().pushEvents(event)
  }

  @ReactMethod
  fun sendVideoEvent(eventType: String, eventName: String, parameters: ReadableMap) {

    if (siteId.isEmpty()) {
      return
    }

    // Built once and shared by the events for every origin.
    val params = getPerformanceParameters(parameters)

    // Sends one performance event per OriginType value, each carrying that origin's own user
    // identity.
    OriginType.values()
      .forEach { type ->
        sendPerformanceEvent(type, eventType, params)
      }
  }

  @ReactMethod
  fun getAdCustomParameters(prime: String, adConsent: Int, promise: Promise) {
    lastEvent?.let { event ->
      val map = writableNativeStringMap(
        "page_type" to "detail",
        "lang" to "nl",
        "platform" to "app",
        "sp" to "sbs",
        "vast_type" to "video",
        "prime" to prime,
        "adConsent" to adConsent.toString()
      )
      // Only adConsent 2 adds segments, the Cxense user id, the site id and the page rnd; for
      // example, adConsent 1 resolves 7 entries and adConsent 2 resolves 12.
      if (adConsent == 2) {
        map.putString("sbs_segments", getSegmentsString(UserSegmentType.SBS))
        map.putString("dat_segments", getSegmentsString(UserSegmentType.ADS_AND_DATA))
        map.putString("cxid", CxenseSdk.getInstance().userId)
        map.putString("cxsiteid", siteId)
        map.putString("cxprnd", event.rnd)
      }
      promise.resolve(map)
    } ?: promise.reject("no_page_event", "No page event specified")
  }

  @ReactMethod
  fun getPpid(adConsent: Int, promise: Promise) {
    // The PPID is the hex SHA-256 of the Cxense user id, given only for adConsent 2; hashSha256
    // returns null if hashing throws.
    if (adConsent != 2) {
      promise.resolve(null)
      return
    }
    promise.resolve(hashSha256(CxenseSdk.getInstance().userId))
  }

  private fun writableNativeStringMap(vararg pairs: Pair<String, String>) =
    WritableNativeMap().apply {
      pairs.forEach { (k, v) ->
        putString(k, v)
      }
    }

  /**
   * The SBS request starts only after ADS_AND_DATA succeeds. The first error rejects the promise,
   * so it settles once, with either a rejection or true.
   */
  private fun requestSegments(promise: Promise) {

    request(UserSegmentType.ADS_AND_DATA) { error ->

      if (error != null) {
        promise.reject(error)
      } else {
        request(UserSegmentType.SBS) { err ->
          if (err != null) {
            promise.reject(err)
          } else {
            promise.resolve(true)
          }
        }
      }

    }

  }

  private fun request(type: UserSegmentType, completion: (Throwable?) -> Unit) {
    // The Cxense user id is read fresh for each request.
    val cxUserId = CxenseSdk.getInstance().userId
    SegmentRequest(cxUserId, type)
      .perform(completion)
  }

  private fun sendPerformanceEvent(
    originType: OriginType,
    eventType: String,
    customParameters: List<CustomParameter>
  ) {

    // Holds at most one identity, the one for the origin's identifier type.
    val identities = mutableListOf<UserIdentity>()

    getUserId(originType.identifierType)
      .let { id ->
        if (id.isNotEmpty()) {
          identities.add(UserIdentity(originType.identifierType.userType, id))
        }
      }

    val builder = PerformanceEvent.Builder(
      siteId = siteId,
      origin = originType.origin,
      eventType = eventType,
      userIdentities = identities,
      videoId = lastEvent?.rnd,
      customParameters = customParameters
    )

    CxenseSdk.getInstance().pushEvents(builder.build())
  }

  private fun getPerformanceParameters(data: ReadableMap) =
    mutableListOf<CustomParameter>().apply {
      // Each key is optional, so a null string adds nothing. Present values are forwarded under
      // data_-prefixed names, for example areAdsPlaying as data_videoAd.
      data.getString("nodeId")?.let { add(CustomParameter("data_nodeId", it)) }
      data.getString("whatsonId")?.let { add(CustomParameter("data_whatsonId", it)) }
      data.getString("videoType")?.let { add(CustomParameter("data_videoType", it)) }
      data.getString("areAdsPlaying")?.let { add(CustomParameter("data_videoAd", it)) }
      data.getString("adCreativeId")?.let { add(CustomParameter("data_creativeId", it)) }
      data.getString("duration")?.let { add(CustomParameter("data_videoDuration", it)) }
      data.getString("position")?.let { add(CustomParameter("data_videoPosition", it)) }
      data.getString("volume")?.let { add(CustomParameter("data_videoVolume", it)) }
      data.getString("isMuted")?.let { add(CustomParameter("data_videoMuted", it)) }
      data.getString("isPlaying")?.let { add(CustomParameter("data_videoPlaying", it)) }
      data.getString("isFullscreen")?.let { add(CustomParameter("data_videoFullscreen", it)) }
    }

  /**
   * Identifier types not listed here yield an empty id, which callers treat as absent.
   */
  private fun getUserId(identifier: UserIdentifierType) = when (identifier) {
    UserIdentifierType.ADS_AND_DATA -> if (accountConsent) userCrmId else ""
    UserIdentifierType.SBS -> userSbsId
    UserIdentifierType.SKEY -> if (accountConsent) userSkey else ""
    else -> ""
  }

  /**
   * Joins the stored segments with commas, so ["a","b"] gives "a,b" and an empty list gives "".
   */
  private fun getSegmentsString(type: UserSegmentType) =
    SegmentStore.get(type).joinToString(separator = ",")

  private fun hashSha256(input: String) = try {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.reset()
    // Each of the 32 digest bytes is formatted as two lowercase hex digits, giving a 64-character
    // string.
    digest.digest(input.toByteArray())
      .joinToString("") { "%02x".format(it) }
  } catch (ex: Exception) {
    null
  }

}
