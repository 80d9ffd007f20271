package com.valsafen.android.api.timerange

/**
 * An ordered list of time ranges.
 */
interface TimeRanges : Iterable<TimeRange> {
    fun getStart(index: Int): Double

    fun getEnd(index: Int): Double

    fun length(): Int
}
