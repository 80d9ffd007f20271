// Stand-in for the Cxense SDK's PerformanceEvent: a DMP event of an origin.
package io.piano.android.cxense.model

class PerformanceEvent private constructor(
  val siteId: String,
  val origin: String,
  val eventType: String,
  val userIdentities: List<UserIdentity>,
  val videoId: String?,
  val customParameters: List<CustomParameter>,
) : Event("performance") {

  class Builder(
    private val siteId: String,
    private val origin: String,
    private val eventType: String,
    private val userIdentities: List<UserIdentity>,
    private val videoId: String?,
    private val customParameters: List<CustomParameter>,
  ) {
    fun build() = PerformanceEvent(siteId, origin, eventType, userIdentities, videoId, customParameters)
  }
}
