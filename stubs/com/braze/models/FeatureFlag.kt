// Stand-in for the Braze SDK's FeatureFlag: a flag with its properties and the tracking string of its impressions.
package com.braze.models

import org.json.JSONObject

class FeatureFlag(val id: String, val enabled: Boolean, val properties: JSONObject, val trackingString: String?) {
  fun deepcopy() = FeatureFlag(id, enabled, JSONObject(properties.toString()), trackingString)
}
