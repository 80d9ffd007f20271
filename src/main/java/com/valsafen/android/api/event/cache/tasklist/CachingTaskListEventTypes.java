/*
 * Declares the typed event keys for adding and removing caching tasks, each constant an instance
 * of its own anonymous EventType subclass.
 */
package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.event.EventType;

/**
 * The types of the task list's events.
 */
public final class CachingTaskListEventTypes {
    public static final EventType<AddCachingTaskEvent> ADD_TASK = new EventType<AddCachingTaskEvent>() {};
    public static final EventType<RemoveCachingTaskEvent> REMOVE_TASK = new EventType<RemoveCachingTaskEvent>() {};

    /**
     * Private so the class is never instantiated.
     */
    private CachingTaskListEventTypes() {
    }
}
