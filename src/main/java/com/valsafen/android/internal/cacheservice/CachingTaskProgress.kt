package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.timerange.TimeRangeList

/**
 * What a caching task has cached and its status, as its entry stores them.
 */
class CachingTaskProgress(
    var status: CachingTaskStatus = CachingTaskStatus.IDLE,
    var bytes: Long = 0,
    var bytesCached: Long = 0,
    var duration: Double = 0.0,
    var secondsCached: Double = 0.0,
    var percentageCached: Double = 0.0,
    var cached: TimeRangeList = TimeRangeList.empty(),
)
