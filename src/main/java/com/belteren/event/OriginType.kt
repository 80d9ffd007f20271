/*
 * Pairs each origin string with its user identifier type.
 */
package com.belteren.event

enum class OriginType(val origin: String, val identifierType: UserIdentifierType) {
  ADS_AND_DATA("daa-app", UserIdentifierType.ADS_AND_DATA),
  SBS("sbs-app", UserIdentifierType.SBS),
}
