package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.task.CachingTaskEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges

/**
 * The caching of one source: what of it is cached, its status and its error; started, paused and removed by the app.
 */
interface CachingTask : EventDispatcher<CachingTaskEvent<*>> {
    val id: String
    val source: SourceDescription
    val parameters: CachingParameters
    val progressNotificationId: Int?
    val statusNotificationId: Int?
    val bytes: Long
    val bytesCached: Long
    val cached: TimeRanges
    val duration: Double
    val percentageCached: Double
    val secondsCached: Double
    val error: CachingTaskError?
    val status: CachingTaskStatus

    fun license(): CachingTaskLicense

    fun start()

    fun pause()

    fun remove()
}
