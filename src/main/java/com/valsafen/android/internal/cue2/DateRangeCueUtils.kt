/*
 * Converts raw bridge values into the types the cue classes take, mapping missing or unusable
 * input to null or to empty attributes.
 */
package com.valsafen.android.internal.cue2

import android.util.Base64

import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.internal.cue.DateRangeCueImpl

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * The value is read as milliseconds since the epoch, for example 0 gives the epoch itself.
 */
internal fun Long?.toDate(): Date? {
    return if (this == null) null else Date(this)
}

internal fun String?.decodeBase64(): ByteArray? {
    // Null and "" both give null; malformed Base64 is not caught here.
    return if (this.isNullOrEmpty()) {
        null
    } else {
        Base64.decode(this.toByteArray(), Base64.DEFAULT)
    }
}

internal fun DateRangeCueBridge.parseCustomAttributes(): DateRangeCue.CustomAttributes {
    return try {
        DateRangeCustomAttributes(JSONObject(this.customAttributes))
    } catch (exception: JSONException) {
        // Invalid JSON yields empty attributes instead of failing cue creation.
        DateRangeCueImpl.MapCustomAttributes(mapOf())
    }
}
