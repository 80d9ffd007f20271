/*
 * Gives each user identifier type its short user-type string.
 */
package com.belteren.event

enum class UserIdentifierType(val userType: String) {
  ADS_AND_DATA("daa"),
  SBS("sbs"),
  SKEY("skey"),
}
