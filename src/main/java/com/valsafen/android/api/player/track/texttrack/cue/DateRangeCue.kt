/*
 * Exposes the attributes of a date-range tag, with its custom X- attributes through typed getters.
 */
package com.valsafen.android.api.player.track.texttrack.cue

import java.util.Date

/**
 * A cue of an HLS `EXT-X-DATERANGE` tag.
 */
interface DateRangeCue : TextTrackCue {
    /**
     * Nullable, like most attributes; only the start date, the end-on-next flag and the custom
     * attributes are non-null.
     */
    val attributeClass: String?
    val startDate: Date
    val endDate: Date?
    val duration: Double?
    val plannedDuration: Double?
    val isEndOnNext: Boolean
    /**
     * The SCTE-35 commands are kept as raw bytes.
     */
    val scte35Cmd: ByteArray?
    val scte35Out: ByteArray?
    val scte35In: ByteArray?
    val customAttributes: CustomAttributes

    /**
     * The `X-` attributes of the tag.
     */
    interface CustomAttributes {
        /**
         * Typed getters for one key; asMap gives all the attributes at once.
         */
        fun getString(key: String): String?

        fun getDouble(key: String): Double?

        fun getBytes(key: String): ByteArray?

        fun asMap(): Map<String, Any>
    }
}
