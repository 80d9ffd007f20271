package com.valsafen.android.api.timerange

/**
 * A range of time, in seconds.
 */
interface TimeRange {
    val start: Double
    /**
     * In seconds, like start.
     */
    val end: Double
}
