/*
 * Gives a read-only latency configuration: an instance that is already read-only is returned as
 * is, and any other is copied field by field.
 */
package com.valsafen.android.internal.hespapi

import com.valsafen.android.api.hesp.HespLatencyConfiguration
import com.valsafen.android.internal.hesp.ReadonlyHespLatencyConfiguration

internal fun HespLatencyConfiguration.toReadonly(): ReadonlyHespLatencyConfiguration =
    if (this is ReadonlyHespLatencyConfiguration) this
    else ReadonlyHespLatencyConfiguration(windowStart, target, windowEnd, maxOffset)
