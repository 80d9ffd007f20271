package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.source.SourceDescription

/**
 * The offline cache: its caching tasks, its status, how its notifications are built, and new tasks for sources.
 */
interface Cache : EventDispatcher<CacheStateChangeEvent> {
    val tasks: CachingTaskList

    val status: CacheStatus

    var notificationBuilder: CacheNotificationsBuilder

    fun createTask(source: SourceDescription, parameters: CachingParameters): CachingTask
}
