/*
 * Builds a FEATURE_FLAG_IMPRESSION_EVENT ba whose JSON data holds the flag's id under "fid" and
 * its tracking string under "fts".
 */
package bo.app

import com.braze.models.FeatureFlag

import org.json.JSONObject

class a9(val a: FeatureFlag) : Function0<Any> {
    override fun invoke(): Any {
        val eventData = JSONObject()
            .put("fid", a.id)
            .put("fts", a.trackingString)

        return ba(lx.FEATURE_FLAG_IMPRESSION_EVENT, eventData, 0.0, 12)
    }
}
