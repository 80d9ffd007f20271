package com.valsafen.android.api.hesp

/**
 * The latency settings of a HESP stream, in seconds: the window the latency is kept in ([windowStart] to
 * [windowEnd]), the [target] latency within it and the largest offset from the live point ([maxOffset]).
 */
interface HespLatencyConfiguration {
    val windowStart: Double
    val target: Double
    val windowEnd: Double
    val maxOffset: Double
}
