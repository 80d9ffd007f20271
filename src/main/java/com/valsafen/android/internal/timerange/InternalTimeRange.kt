/*
 * Holds a time interval with separate inclusivity for each end, half-open [start, end) by default.
 * Point and range containment, shifting and closing the bounds all work from these two flags.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange

data class InternalTimeRange @JvmOverloads constructor(
    override val start: Double,
    override val end: Double,
    val includeStart: Boolean = true,
    val includeEnd: Boolean = false
) : TimeRange {

    fun isAfterStart(time: Double): Boolean {
        return if (includeStart) {
            start <= time
        } else {
            start < time
        }
    }

    fun isBeforeEnd(time: Double): Boolean {
        return if (includeEnd) {
            time <= end
        } else {
            time < end
        }
    }

    fun contains(time: Double): Boolean {
        return isAfterStart(time) && isBeforeEnd(time)
    }

    /**
     * Flags only matter at shared endpoints. For example, (0, 5) does not contain [0, 5), but [0,
     * 5) does contain [0, 5).
     */
    fun contains(range: TimeRange): Boolean {
        if (range is InternalTimeRange) {
            if (start == range.start && !includeStart && range.includeStart) {
                return false
            }
            if (end == range.end && !includeEnd && range.includeEnd) {
                return false
            }
        }
        // For a plain TimeRange only the endpoints are compared and its inclusivity is ignored.
        return start <= range.start && range.end <= end
    }

    /**
     * Both ends move by the same amount and the inclusivity flags are kept.
     */
    fun shift(time: Double): InternalTimeRange {
        return copy(
            start = start + time,
            end = end + time
        )
    }

    override fun toString(): String {
        return "TimeRangeImpl{" +
                "${if (includeStart) '[' else '('}" +
                start.toString() + ", " +
                end.toString() +
                "${if (includeEnd) ']' else ')'}}"
    }

    /**
     * Infinite ends stay open, so (-inf, 3) becomes (-inf, 3].
     */
    fun toAllPointsInclusive(): InternalTimeRange {
        return copy(
            includeStart = start != Double.NEGATIVE_INFINITY,
            includeEnd = end != Double.POSITIVE_INFINITY
        )
    }
}
