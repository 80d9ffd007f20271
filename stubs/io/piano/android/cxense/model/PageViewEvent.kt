// Stand-in for the Cxense SDK's PageViewEvent: a page view of a site, with its random id rnd.
package io.piano.android.cxense.model

import java.util.UUID

class PageViewEvent private constructor(
  val siteId: String,
  val location: String,
  val customParameters: List<CustomParameter>,
  val externalUserIds: List<ExternalUserId>,
) : Event("pageView") {
  val rnd: String = UUID.randomUUID().toString().replace("-", "")

  class Builder(private val siteId: String, private val location: String) {
    val customParameters = mutableListOf<CustomParameter>()
    val externalUserIds = mutableListOf<ExternalUserId>()

    fun build() = PageViewEvent(siteId, location, customParameters.toList(), externalUserIds.toList())
  }
}
