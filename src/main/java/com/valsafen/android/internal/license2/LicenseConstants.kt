package com.valsafen.android.internal.license2

import java.util.regex.Pattern

internal object LicenseConstants {

  /** A licensed domain `ip-range(a.b.c.d)`: the four octets, each a number or `*`. */
  val COMPILED_IP_PATTERN: Pattern =
    Pattern.compile("^ip-range\\((\\d{1,3})\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*)\\)$")

  /** The URI schemes of web sources, which the licensed domains apply to. */
  val WEB_PROTOCOLS = listOf("http", "https")

}
