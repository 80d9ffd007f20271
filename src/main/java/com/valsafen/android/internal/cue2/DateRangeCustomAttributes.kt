package com.valsafen.android.internal.cue2

import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import com.valsafen.android.internal.cue.DateRangeCueImpl
import org.json.JSONObject

/**
 * The custom attributes of a date-range cue from the core, as a JSON object; read by the rules of
 * [DateRangeCueImpl.MapCustomAttributes]. JSON null values count as absent.
 */
internal class DateRangeCustomAttributes(json: JSONObject) :
    DateRangeCue.CustomAttributes by DateRangeCueImpl.MapCustomAttributes(json.toMap()) {

    private companion object {
        fun JSONObject.toMap(): Map<String, Any> {
            val map = LinkedHashMap<String, Any>()
            for (key in keys()) {
                val value = opt(key)
                if (value != null && value != JSONObject.NULL) {
                    map[key] = value
                }
            }
            return map
        }
    }
}
