package com.valsafen.android.internal.collections

/**
 * Converts times between milliseconds and seconds.
 */
internal object TimeConverter {

    fun msToSeconds(ms: Long): Double = ms / 1000.0

    // NaN gives 0 and infinities the extreme values (Math.round)
    fun secondsToMs(seconds: Double): Long = Math.round(seconds * 1000.0)
}
