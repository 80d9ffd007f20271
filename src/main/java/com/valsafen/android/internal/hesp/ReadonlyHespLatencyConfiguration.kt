/*
 * Immutable value holding latency window start, target, window end and maximum offset, compared by
 * value.
 */
package com.valsafen.android.internal.hesp

import com.valsafen.android.api.hesp.HespLatencyConfiguration

data class ReadonlyHespLatencyConfiguration(
    override val windowStart: Double,
    override val target: Double,
    override val windowEnd: Double,
    override val maxOffset: Double
) : HespLatencyConfiguration
