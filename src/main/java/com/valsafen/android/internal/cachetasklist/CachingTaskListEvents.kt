/*
 * The two events of the cache's task list, each fixed to its type from CachingTaskListEventTypes.
 * Callers pass only the time and the task, which getTask returns.
 */
package com.valsafen.android.internal.cachetasklist

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.event.cache.tasklist.AddCachingTaskEvent
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.api.event.cache.tasklist.RemoveCachingTaskEvent
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of the cache's task list.

class CachingTaskAddEvent(timeStamp: Date, private val task: CachingTask) :
    BaseEvent<AddCachingTaskEvent>(CachingTaskListEventTypes.ADD_TASK, timeStamp), AddCachingTaskEvent {
    override fun getTask() = task
}

/**
 * This has the same shape as the add event, but with the REMOVE_TASK type.
 */
class CachingTaskRemoveEvent(timeStamp: Date, private val task: CachingTask) :
    BaseEvent<RemoveCachingTaskEvent>(CachingTaskListEventTypes.REMOVE_TASK, timeStamp), RemoveCachingTaskEvent {
    override fun getTask() = task
}
