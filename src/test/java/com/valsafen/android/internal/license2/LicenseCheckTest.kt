/*
 * LicenseData is decoded here from an encoded JSON payload, and LicenseChecker is asked for its
 * verdict on the player, on each source's host and on features. The encoded helper writes the
 * licence JSON with the given key, customer, sdks, expiry and domains, then encodes it with
 * StringCodecs.http. Each test decodes that string and compares the checker's answers. Expiry only
 * decides the player check: source and feature checks on an expired licence still return VALID
 * when they match.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.collections.StringCodecs
import com.valsafen.android.internal.license2.LicenseChecker.LicenseStatus.EXPIRED
import com.valsafen.android.internal.license2.LicenseChecker.LicenseStatus.INVALID
import com.valsafen.android.internal.license2.LicenseChecker.LicenseStatus.VALID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every licence here is refused by the player check: none lets a source play. */
@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {
  private val checker = LicenseChecker()
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms before now. A licence that expires then is EXPIRED for the
   * player check.
   */
  private val yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L

  /**
   * A null key or customer id is written as a bare JSON null, not a quoted string. sdks and
   * domains are inserted raw, so an empty sdks string gives an empty array.
   */
  private fun encoded(key: String?, customerId: String?, sdks: String, expiration: Long, domains: String = "\"telvazo.be\"") =
    StringCodecs.http.encode(
      """{"key":${key?.let { "\"$it\"" }},"customer_id":${customerId?.let { "\"$it\"" }},"domains_source":[$domains],""" +
        """"expiration_date":$expiration,"generation_date":0,"sdks":[$sdks],"send_impression":true,"features":["hesp"]}"""
    )

  /**
   * Wraps each URL in a TypedSource of one SourceDescription.
   */
  private fun source(vararg urls: String) = SourceDescription(urls.map { TypedSource(it) })

  @Test
  fun anEncodedLicenceIsDecodedAndCheckedBeforeItsSourcesAndFeatures() {
    val license = LicenseData.createFromEncoded(encoded("key-1", "customer-1", "\"android\"", yesterday))
    assertEquals(listOf("key-1", "customer-1"), listOf(license.key, license.customerId))
    assertTrue(license.sendImpressions)

    assertEquals(EXPIRED, checker.checkPlayerLicense(license))
    assertEquals(INVALID, checker.checkPlayerLicenseForSource(license, source("https://cdn.other.org/live.m3u8")))
    // Only features named in the licence pass. Here that list holds just hesp, so MULTIVIEW is
    // INVALID and HESP is VALID.
    assertEquals(INVALID, checker.checkFeatureLicense(license, Feature.MULTIVIEW))
    assertEquals(VALID, checker.checkFeatureLicense(license, Feature.HESP))
  }

  @Test
  fun missingInvalidAndNonAndroidLicencesAreRefused() {
    // No licence at all is INVALID, not an exception.
    assertEquals(INVALID, checker.checkPlayerLicense(null))
    // An sdks list without android is INVALID, whether it names another SDK or is empty. This
    // holds even with an expiry of Long.MAX_VALUE.
    val web = LicenseData.createFromEncoded(encoded("key-1", "customer-1", "\"web\"", Long.MAX_VALUE))
    assertEquals(INVALID, checker.checkPlayerLicense(web))
    val none = LicenseData.createFromEncoded(encoded("key-1", "customer-1", "", Long.MAX_VALUE))
    assertEquals(INVALID, checker.checkPlayerLicense(none))

    // Both strings fail with code LICENSE_ERROR, and the message tells them apart. Text that
    // cannot be decoded gives DECODE_ERROR. A payload that decodes but is not a usable licence
    // gives INVALID_LICENSE_ERROR.
    listOf("not a licence", "e30").forEach { bad ->
      val error = assertThrows(LicenseException::class.java) { LicenseData.createFromEncoded(bad) }
      assertEquals(ErrorCode.LICENSE_ERROR, error.code)
      assertEquals(if (bad == "not a licence") LicenseException.DECODE_ERROR else LicenseException.INVALID_LICENSE_ERROR, error.message)
    }
    // A null key, an empty key and a null customer id are each refused while the licence is
    // created, not later by the checker.
    listOf(encoded(null, "customer-1", "\"android\"", Long.MAX_VALUE), encoded("", "c", "\"android\"", Long.MAX_VALUE),
      encoded("key-1", null, "\"android\"", Long.MAX_VALUE)).forEach { payload ->
      val error = assertThrows(LicenseException::class.java) { LicenseData.createFromEncoded(payload) }
      assertEquals(LicenseException.INVALID_LICENSE_ERROR, error.message)
    }
  }

  @Test
  fun sourcesMustMatchALicensedDomain() {
    val license = LicenseData.createFromEncoded(
      encoded("key-1", "customer-1", "\"android\"", yesterday, "\"telvazo.be\", \"ip-range(10.*.3.*)\"")
    )
    // Every URL of a source must match. A subdomain of the licensed host written with a trailing
    // dot still passes.
    assertEquals(VALID, checker.checkPlayerLicenseForSource(license, source("https://telvazo.be/a.mpd", "http://cdn.telvazo.be./b.m3u8")))
    // One URL whose host merely ends with the licensed name makes the whole source INVALID.
    assertEquals(INVALID, checker.checkPlayerLicenseForSource(license, source("https://telvazo.be/a.mpd", "https://nottelvazo.be/b.m3u8")))
    assertEquals(VALID, checker.checkSourceLicense(license, "http://10.200.3.7/live.m3u8"))
    assertEquals(INVALID, checker.checkSourceLicense(license, "http://10.200.4.7/live.m3u8"))
    assertEquals(INVALID, checker.checkSourceLicense(license, "http://11.200.3.7/live.m3u8"))
    assertEquals(INVALID, checker.checkSourceLicense(license, "HTTP://11.200.3.7/live.m3u8"))
    // A local file URL is VALID although it has no host to match.
    assertEquals(VALID, checker.checkSourceLicense(license, "file:///sdcard/offline.mp4"))
    // A scheme-relative URL is still checked against its host, which is not licensed.
    assertEquals(INVALID, checker.checkSourceLicense(license, "//cdn.other.org/live.m3u8"))

    // The blanks around * are ignored, and * then matches any host.
    assertTrue(checker.matchesDomain("anything.example", " * "))
    // A null host matches nothing, not even *.
    assertFalse(checker.matchesDomain(null, "*"))
    assertFalse(checker.matchesDomain("10.1.1.1", "ip-range(*.1.1.1)"))
    // A * domain admits any source host, but the licence's past expiry still makes the player
    // check EXPIRED.
    val wildcard = LicenseData.createFromEncoded(encoded("key-1", "customer-1", "\"android\"", yesterday, "\"*\""))
    assertEquals(VALID, checker.checkPlayerLicenseForSource(wildcard, source("https://any.where/x.mpd")))
    assertEquals(EXPIRED, checker.checkPlayerLicense(wildcard))
  }
}
