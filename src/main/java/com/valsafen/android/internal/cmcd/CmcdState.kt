/*
 * Holds one reported state snapshot whose properties carry short wire keys through Gson
 * annotations. toMap turns it through Gson into a flat map under those keys, which
 * serializeNonNullHeaderValues then renders as a header. Optional measurements default to null so
 * they vanish from the output unless a builder fills them.
 */
package com.valsafen.android.internal.cmcd

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * playbackState, timestamp and duration are required; every other field may stay null and is then
 * left out.
 */
internal data class CmcdState(
    // Playback state
    @SerializedName("sta")
    var playbackState: String,
    // Buffer length
    @SerializedName("bl")
    var bufferLength: Int? = null,
    // targetBuffer length
    @SerializedName("tbl")
    var targetBufferLength: Int? = null,
    // latency
    @SerializedName("ltc")
    var latency: Int? = null,
    // Measured throughput
    @SerializedName("mtp")
    var bandwidthEstimate: Int? = null,
    // Timestamp
    @SerializedName("ts")
    var timestamp: Long,
    @SerializedName("theo-d")
    var duration: Long,
    @SerializedName("theo-vt")
    var activeVideoTrack: String? = null,
    @SerializedName("theo-at")
    var activeAudioTrack: String? = null,
    @SerializedName("theo-w")
    var weight: Int? = null,
    @SerializedName("theo-r")
    var reason: String? = null
) {
    // The fields set, under their wire keys, as serializeNonNullHeaderValues takes them (Boolean, String or Number)
    fun toMap(): Map<String, Any?> = Gson().toJsonTree(this).asJsonObject.entrySet().associate { (key, value) ->
        val primitive = value.asJsonPrimitive
        // A default Gson skips null fields, so only set values appear here; every field is a
        // primitive, so asJsonPrimitive always has one to read.
        key to when {
            primitive.isBoolean -> primitive.asBoolean
            primitive.isString -> primitive.asString
            else -> primitive.asNumber
        }
    }

    /**
     * Lists every property by its Kotlin name, nulls included, unlike toMap, which uses wire keys
     * and omits nulls.
     */
    override fun toString(): String {
        return "CMCDState(playbackState=$playbackState, bufferLength=$bufferLength, targetBufferLength=$targetBufferLength, latency=$latency, bandwidthEstimate=$bandwidthEstimate, timestamp=$timestamp, duration=$duration, activeVideoTrack=$activeVideoTrack, activeAudioTrack=$activeAudioTrack, weight=$weight, reason=$reason)"
    }
}
