// Stand-in for the Cxense SDK's ConsentSettings: what the user allowed, sent along with each event.
package io.piano.android.cxense.model

class ConsentSettings {
  var version = 1
  private val options = sortedSetOf<String>()

  fun consentRequired(value: Boolean) = option("required", value)
  fun pvAllowed(value: Boolean) = option("pv", value)
  fun segmentAllowed(value: Boolean) = option("segment", value)
  fun deviceAllowed(value: Boolean) = option("device", value)
  fun geoAllowed(value: Boolean) = option("geo", value)
  fun recsAllowed(value: Boolean) = option("recs", value)
  fun adAllowed(value: Boolean) = option("ad", value)

  private fun option(name: String, value: Boolean) = apply {
    synchronized(options) { if (value) options.add(name) else options.remove(name) }
  }
}
