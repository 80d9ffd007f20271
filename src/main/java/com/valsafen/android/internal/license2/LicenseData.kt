/*
 * Models a player license parsed from JSON by Gson and turns it back into an encoded string.
 * createFromEncoded rejects anything failing isValid, the other factories build fixed licenses,
 * and LicenseChecker reads the domain, sdk, feature and expiry fields.
 */
package com.valsafen.android.internal.license2

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.collections.jsonStringifyAscii
import com.valsafen.android.internal.collections.StringCodecs
import java.util.Random

internal data class LicenseData(
  @SerializedName("key") val key: String?,
  @SerializedName("domains_source") val domainsSource: List<String>,
  @SerializedName("expiration_date") val expirationDate: Long,
  @SerializedName("generation_date") val generationDate: Long,
  @SerializedName("customer_id") val customerId: String?,
  @SerializedName("sdks") val sdks: List<String>,
  @SerializedName("send_impression") val sendImpressions: Boolean,
  @SerializedName("features") val features: List<String>?,
) {

  companion object {

    private const val EXPIRATION_TIME_IN_MILLIS = 3 * 24 * 60 * 60 * 1000L // 3 days
    private const val EXPIRATION_TIME_RANGE = 2 * 60 * 60 * 1000L // 2 hours
    /**
     * Computed once per process: nextDouble in [0, 1) is scaled to just under 4 hours and shifted
     * back 2 hours, giving an offset from -7,200,000 ms up to just below +7,200,000 ms.
     */
    private val IS_ABOUT_TO_EXPIRE_RANGE: Long =
      (Random().nextDouble() * (EXPIRATION_TIME_RANGE * 2 - 1) - EXPIRATION_TIME_RANGE).toLong()

    /**
     * Only JsonSyntaxException is caught, so the invalid-license exception passes out unchanged
     * and only a parse failure reports DECODE_ERROR with no license.
     */
    fun createFromEncoded(encoded: String?): LicenseData {
      val decoded = StringCodecs.http.decode(encoded)
      try {
        val licenseData = Gson().fromJson(decoded, LicenseData::class.java)
        if (!licenseData.isValid()) {
          throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, licenseData)
        }
        return licenseData
      } catch (ex: JsonSyntaxException) {
        throw LicenseException(
          ErrorCode.LICENSE_ERROR,
          LicenseException.DECODE_ERROR,
          null,
        )
      }
    }

    /**
     * Creates a default license data object.
     *
     * @return A default LicenseData object.
     */
    fun createDefaultLicense(): LicenseData {
      // The key and the empty customerId pass isValid, but the empty features list makes
      // checkFeatureLicense return INVALID for every feature.
      return LicenseData(
        "android-default",
        listOf("vendor.example"),
        Long.MAX_VALUE,
        System.currentTimeMillis(),
        "",
        listOf("android", "androidtv"),
        false,
        emptyList(),
      )
    }

    /**
     * The "*" domain lets checkPlayerLicenseForSource accept any source, and every Feature id is
     * granted.
     */
    fun createDummyLicense(): LicenseData {
      return LicenseData(
        "android-dummy",
        listOf("*"),
        Long.MAX_VALUE,
        System.currentTimeMillis(),
        "",
        listOf("android", "androidtv"),
        false,
        Feature.getAllIds(),
      )
    }
  }

  @SerializedName("domains_page")
  val domainsPage = listOf("localhost")

  /**
   * Keeps every field except the dates, and an expiry of Long.MAX_VALUE keeps isAboutToExpire
   * false.
   */
  fun convertToDummyLicense(): LicenseData = LicenseData(
    key = key,
    domainsSource = domainsSource,
    expirationDate = Long.MAX_VALUE,
    generationDate = System.currentTimeMillis(),
    customerId = customerId,
    sdks = sdks,
    sendImpressions = sendImpressions,
    features = features,
  )

  fun encode(): String {
    return StringCodecs.http.encode(jsonStringifyAscii(this))
  }

  fun encodeKey(): String {
    return StringCodecs.local.encode(key)
  }

  /**
   * For example, with expiry 3 days and 1 hour away, an offset of +90 minutes gives true and -30
   * minutes gives false.
   */
  fun isAboutToExpire(): Boolean {
    return System.currentTimeMillis() + EXPIRATION_TIME_IN_MILLIS + IS_ABOUT_TO_EXPIRE_RANGE >= expirationDate
  }

  /**
   * An empty customerId still passes, and only null fails it.
   */
  fun isValid(): Boolean {
    return !key.isNullOrEmpty() && customerId != null
  }
}
