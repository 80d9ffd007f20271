/*
 * Gives each segment type the site group id sent in segment requests.
 */
package com.belteren.segment

enum class UserSegmentType(val siteGroupId: String) {
  ADS_AND_DATA("daa"),
  SBS("sbs"),
}
