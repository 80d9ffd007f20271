/*
 * Event classes for the cache and its caching tasks: each passes its event type and date to
 * BaseEvent and implements the matching API event interface, and the task events also carry the
 * progress, status or error they report.
 */
package com.valsafen.android.internal.cachingevent

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cacheservice.CachingTaskProgress
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date
import com.valsafen.android.api.event.cache.task.CachingTaskErrorEvent as ErrorEvent

// The events of the cache and of its caching tasks.

class CacheStatusEvent(date: Date) :
    BaseEvent<CacheStateChangeEvent>(CacheEventTypes.CACHE_STATE_CHANGE, date), CacheStateChangeEvent

/**
 * Holds the progress object it was given as a public property, not through an interface getter.
 */
class CachingTaskProgressEventImpl(date: Date, val progress: CachingTaskProgress) :
    BaseEvent<CachingTaskProgressEvent>(CachingTaskEventTypes.CACHING_TASK_PROGRESS, date), CachingTaskProgressEvent

/**
 * The status and error events return just the value passed at construction.
 */
class CachingTaskStatusEvent(date: Date, private val status: CachingTaskStatus) :
    BaseEvent<CachingTaskStateChangeEvent>(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, date), CachingTaskStateChangeEvent {
    override fun getStatus() = status
}

class CachingTaskErrorEvent(date: Date, private val error: CachingTaskError) :
    BaseEvent<ErrorEvent>(CachingTaskEventTypes.CACHING_TASK_ERROR, date), ErrorEvent {
    override fun getError() = error
}
