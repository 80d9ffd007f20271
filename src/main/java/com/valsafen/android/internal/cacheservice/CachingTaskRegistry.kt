/*
 * Keeps caching tasks in a map keyed by id and dispatches a timestamped event for each add and
 * remove. Lookup is by id, while index access and iteration walk the map's values. The iterator
 * runs over a copy, so adding or removing tasks during iteration does not disturb it.
 */
package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskList
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent
import com.valsafen.android.api.util.CollectionUtils
import com.valsafen.android.internal.cache.CachingTaskImpl
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.cachetasklist.CachingTaskAddEvent
import com.valsafen.android.internal.cachetasklist.CachingTaskRemoveEvent
import java.util.Date

class CachingTaskRegistry
    : EventDispatcherImpl<CachingTaskListEvent<*>>(), CachingTaskList {

    // mutableMapOf keeps insertion order, so getItem(0) is the earliest added id still present;
    // replacing an entry keeps its position.
    private val tasks = mutableMapOf<String, CachingTaskImpl>()

    fun add(cachingTask: CachingTaskImpl) {
        // Adding a task whose id is already present replaces the earlier entry and still
        // dispatches an add event.
        tasks[cachingTask.id] = cachingTask

        val event: CachingTaskListEvent<*> =
            CachingTaskAddEvent(
                timeStamp = Date(),
                task = cachingTask
            )
        dispatchEvent(event)
    }

    override fun getTaskById(id: String): CachingTask? {
        return tasks[id]
    }

    fun remove(cachingTask: CachingTaskImpl) {
        // The remove event is dispatched even when no task with that id was stored.
        tasks.remove(cachingTask.id)

        val event: CachingTaskListEvent<*> =
            CachingTaskRemoveEvent(
                timeStamp = Date(),
                task = cachingTask
            )
        dispatchEvent(event)
    }

    override fun length(): Int {
        return tasks.size
    }

    override fun getItem(index: Int): CachingTask {
        return CollectionUtils.getFromCollectionByIndex(tasks.values, index)
    }

    override operator fun iterator(): Iterator<CachingTask> = ArrayList(tasks.values).iterator()
}
