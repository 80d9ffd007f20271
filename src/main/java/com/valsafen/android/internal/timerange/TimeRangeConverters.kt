/*
 * Converts public time range types to their internal forms and returns values that are already
 * internal unchanged.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange
import com.valsafen.android.api.timerange.TimeRanges

internal fun TimeRange.toInternal(): InternalTimeRange {
    return if (this is InternalTimeRange) {
        this
    } else {
        // Gets the default bounds [start, end).
        InternalTimeRange(start, end)
    }
}

internal fun TimeRanges.toInternal(): TimeRangeList {
    return if (this is TimeRangeList) {
        this
    } else {
        // A null element throws NullPointerException.
        TimeRangeList(this.map { it!!.toInternal() })
    }
}
