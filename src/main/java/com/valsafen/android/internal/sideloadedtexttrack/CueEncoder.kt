/*
 * Wraps a cue's text in a JSON object under the "content" key, logging a warning and returning an
 * empty object if the put fails.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import android.util.Log
import com.valsafen.android.internal.subtitlecue.SubtitleCue
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "SideloadedTextTrack"

fun encodeCueContent(cue: SubtitleCue): JSONObject {
    val cueContent = JSONObject()

    try {
        cueContent.put("content", cue.text)
    } catch (e: JSONException) {
        Log.w(TAG, "Failed to encode cue content")
    }

    return cueContent
}
