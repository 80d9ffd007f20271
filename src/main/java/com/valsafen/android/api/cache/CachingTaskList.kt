package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent

/**
 * The cache's tasks, in the order they were added.
 */
interface CachingTaskList : Iterable<CachingTask>, EventDispatcher<CachingTaskListEvent<*>> {
    fun getTaskById(id: String): CachingTask?

    fun length(): Int

    fun getItem(index: Int): CachingTask
}
