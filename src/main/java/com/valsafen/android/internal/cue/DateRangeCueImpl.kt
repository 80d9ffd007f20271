/*
 * Holds a date-range cue's timing, dates, durations and SCTE-35 byte fields on top of
 * TextTrackCueBase, which always receives an empty JSONObject as content. The update method writes
 * only the values that differ and then calls the base update, which dispatches one update event
 * synchronously, so listeners see all new values together. MapCustomAttributes wraps a map of
 * arbitrary values and converts entries as they are read, throwing ClassCastException when a value
 * cannot be converted.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import java.util.Date
import org.json.JSONObject

/**
 * Start and end times live in the base class; dates, duration and planned duration are vars here
 * so update can rewrite them, while the remaining fields stay fixed.
 */
open class DateRangeCueImpl(
    id: String,
    uid: Long,
    startTime: Double,
    endTime: Double,
    override val attributeClass: String?,
    override var startDate: Date,
    override var endDate: Date?,
    override var duration: Double?,
    override var plannedDuration: Double?,
    override val isEndOnNext: Boolean,
    override val scte35Cmd: ByteArray?,
    override val scte35Out: ByteArray?,
    override val scte35In: ByteArray?,
    override val customAttributes: DateRangeCue.CustomAttributes,
) : DateRangeCue, TextTrackCueBase(id, uid, startTime, endTime, JSONObject()) {

    // Applies the given values and dispatches an update event only if something changed.
    fun update(
        startTime: Double = this.startTime,
        endTime: Double = this.endTime,
        startDate: Date = this.startDate,
        endDate: Date? = this.endDate,
        duration: Double? = this.duration,
        plannedDuration: Double? = this.plannedDuration
    ) {
        // Each default takes the current value, so update(duration = 5.0) leaves every other field
        // as it is, and null compared with null counts as unchanged.
        var updated = false
        if (this.startTime != startTime) {
            this.startTime = startTime
            updated = true
        }
        if (this.endTime != endTime) {
            this.endTime = endTime
            updated = true
        }
        if (this.startDate != startDate) {
            this.startDate = startDate
            updated = true
        }
        if (this.endDate != endDate) {
            this.endDate = endDate
            updated = true
        }
        if (this.duration != duration) {
            this.duration = duration
            updated = true
        }
        if (this.plannedDuration != plannedDuration) {
            this.plannedDuration = plannedDuration
            updated = true
        }
        // With endTime 10.0, update(endTime = 12.0, duration = 2.0) sets both fields and still
        // fires a single event; a call that changes nothing fires none.
        if (updated) {
            update()
        }
    }

    class MapCustomAttributes(private val data: Map<String, Any>) : DateRangeCue.CustomAttributes {

        override fun getString(key: String): String? {
            // Any other type is turned into text with toString, so this lookup never throws.
            return when (val value = this.data[key]) {
                null -> null
                is String -> value
                else -> value.toString()
            }
        }

        /**
         * Ints and other Numbers widen to Double and "2.5" parses to 2.5; an unparsable string or
         * another type surfaces as ClassCastException rather than NumberFormatException.
         */
        override fun getDouble(key: String): Double? {
            return when (val value = this.data[key]) {
                null -> null
                is Double -> value
                is Number -> value.toDouble()
                is String -> try {
                    value.toDouble()
                } catch (exception: NumberFormatException) {
                    throw castFailure(key, "double")
                }

                else -> throw castFailure(key, "double")
            }
        }

        /**
         * A ByteArray is returned as is, so the caller shares it with the map; a String is encoded
         * as UTF-8.
         */
        override fun getBytes(key: String): ByteArray? {
            return when (val value = this.data[key]) {
                null -> null
                is ByteArray -> value
                is String -> value.toByteArray()
                else -> throw castFailure(key, "bytes")
            }
        }

        override fun asMap(): Map<String, Any> {
            // Returns a copy, so changes to the result do not reach the wrapped map.
            return data.toMutableMap()
        }

        companion object {
            /**
             * Returns the exception instead of throwing it, so callers write throw
             * castFailure(...).
             */
            fun castFailure(key: String, typeName: String): ClassCastException {
                return ClassCastException("Failed to get custom attribute for key $key as $typeName")
            }
        }
    }
}
