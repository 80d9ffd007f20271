package com.valsafen.android.internal.license2

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.collections.Logger
import java.net.URI
import java.net.URISyntaxException
import java.util.regex.Pattern

/**
 * Class to check whether the given license is valid for a specific scenario.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class LicenseChecker {

  /**
   * Describes the 3 possible states of the player's license.
   */
  internal enum class LicenseStatus {
    VALID, EXPIRED, INVALID
  }

  /**
   * Checks whether the given feature is a feature that is available
   * for the given license data.
   */
  fun checkFeatureLicense(license: LicenseData, feature: Feature): LicenseStatus {
    return when {
      // A null feature list or a missing id gives INVALID. This check never reports EXPIRED.
      license.features?.contains(feature.id) == true -> LicenseStatus.VALID
      else -> LicenseStatus.INVALID
    }
  }

  /**
   * Checks whether a player is licensed to use the given source description.
   * This checks it against the source domains within the license.
   */
  fun checkPlayerLicenseForSource(license: LicenseData, description: SourceDescription?): LicenseStatus {
    // A null description, an empty domain list or a "*" entry lets every source pass. Otherwise
    // every source must match, and an empty sources list passes through all().
    return if (description != null && license.domainsSource.isNotEmpty() && "*" !in license.domainsSource) {
      if (description.sources.all {
          checkSourceLicense(
            license,
            it.src,
          ) == LicenseStatus.VALID
        }) LicenseStatus.VALID
      else LicenseStatus.INVALID
    } else LicenseStatus.VALID
  }

  /**
   * Checks whether a player is licensed to use the given license data.
   * This checks if:
   * 1. The payload is valid (i.e. the key is not empty or null and the customer id is set).
   * 2. The license is licensed for our player.
   * 3. The license has not expired.
   */
  fun checkPlayerLicense(license: LicenseData?): LicenseStatus {
    // The order matters. Payload and SDK checks run before expiry, so an expired license for
    // another platform reports INVALID, not EXPIRED.
    return when {
      license == null -> LicenseStatus.INVALID
      !license.isValid() -> LicenseStatus.INVALID
      !supportsAndroid(license.sdks) -> LicenseStatus.INVALID
      !isNotExpired(license.expirationDate) -> LicenseStatus.EXPIRED
      else -> LicenseStatus.VALID
    }
  }

  /**
   * Checks whether the given source is valid for the given license data.
   */
  internal fun checkSourceLicense(license: LicenseData, source: String): LicenseStatus {
    try {
      val uri: URI = URI(source)
      // Only web and protocol-relative URIs are checked against the domains. A source that fails
      // to parse also counts as VALID.
      if (!isWebUri(uri)) {
        // ignore if it has files:// or other non-web URIs.
        return LicenseStatus.VALID
      }
      license.domainsSource.forEach {
        if (matchesDomain(uri.host, it)) {
          return LicenseStatus.VALID
        }
      }
    } catch (ex: URISyntaxException) {
      ex.printStackTrace()
      return LicenseStatus.VALID // unexpected, but pretend we are valid
    }
    return LicenseStatus.INVALID
  }

  /**
   * Checks whether the given [host] matches the given licensed domain.
   */
  internal fun matchesDomain(host: String?, licensedDomain: String): Boolean {
    if (host == null) {
      return false
    }
    val trimmedLicensedDomain = licensedDomain.trim()
    if ("*" == trimmedLicensedDomain) {
      // wildcard: accept any
      return true
    }
    // A fully qualified host such as "cdn.example.com." is compared as "cdn.example.com".
    val trimmedHost = host.replace("\\.+$".toRegex(), "") // remove trailing dots
    if (trimmedLicensedDomain == trimmedHost) {
      // direct match
      return true
    }
    // In an ip-range entry the first octet goes into the regex as written. A "*" in any other
    // octet becomes the 0-255 pattern. On failure the error is logged and the suffix check below
    // still runs.
    if (trimmedLicensedDomain.startsWith("ip-range(")) {
      // use IP range test
      val matcher = LicenseConstants.COMPILED_IP_PATTERN.matcher(trimmedLicensedDomain)
      try {
        if (matcher.matches()) {
          val match = matcher.toMatchResult()
          if (match.groupCount() == 4) {
            val first = match.group(1)
            val second = toOctetPattern(match.group(2))
            val third = toOctetPattern(match.group(3))
            val fourth = toOctetPattern(match.group(4))
            val pattern = Pattern.compile("^$first\\.$second\\.$third\\.$fourth$")
            return pattern.matcher(trimmedHost).matches()
          }
        }
      } catch (e: Exception) {
        Logger.logError("Player_License", "Error while checking ip-range domain: " + e.message)
      }
    }
    // The leading dot keeps the match on a label boundary. With "example.com", the host
    // "a.example.com" matches but "badexample.com" does not. The bare host was already handled by
    // the direct match.
    return trimmedHost.endsWith(".$trimmedLicensedDomain")
  }

  /**
   * Checks whether the given [uri] is a web URI.
   */
  private fun isWebUri(uri: URI?): Boolean {
    return uri != null && (LicenseConstants.WEB_PROTOCOLS.contains(uri.scheme?.lowercase()) || isProtocolRelative(uri))
  }

  private fun supportsAndroid(sdks: List<String>?): Boolean {
    // Either "android" or "androidtv" is enough.
    return sdks != null && sdks.isNotEmpty() && (sdks.contains("android") || sdks.contains("androidtv"))
  }

  /**
   * Checks whether the given [uri] is protocol relative.
   */
  private fun isProtocolRelative(uri: URI?): Boolean {
    // A scheme-less reference such as "//host/path" counts as a web URI.
    return "$uri".startsWith("//")
  }

  /**
   * Converts a string version of an octet to a regex pattern for parsing.
   */
  private fun toOctetPattern(str: String): String {
    return if ("*" == str) {
      "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)"
    } else str
  }

  /**
   * Checks if the provided date [expirationDateEpoch] is not in the past.
   */
  private fun isNotExpired(expirationDateEpoch: Long): Boolean {
    // Both values are epoch milliseconds. A license expiring at exactly the current millisecond is
    // still valid.
    return System.currentTimeMillis() <= expirationDateEpoch
  }
}
