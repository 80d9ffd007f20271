/*
 * Defines the event types for a caching task's progress, status changes and errors. Each is a
 * separate anonymous EventType typed by its event interface, and the class cannot be instantiated.
 */
package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.event.EventType;

/**
 * The types of a caching task's events.
 */
public final class CachingTaskEventTypes {
    public static final EventType<CachingTaskProgressEvent> CACHING_TASK_PROGRESS = new EventType<CachingTaskProgressEvent>() {};
    public static final EventType<CachingTaskStateChangeEvent> CACHING_TASK_STATE_CHANGE = new EventType<CachingTaskStateChangeEvent>() {};
    public static final EventType<CachingTaskErrorEvent> CACHING_TASK_ERROR = new EventType<CachingTaskErrorEvent>() {};

    private CachingTaskEventTypes() {
    }
}
