/*
 * Reports a change in a caching task's status and carries the status through getStatus.
 */
package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskStatus;

/**
 * A caching task's status changed.
 */
public interface CachingTaskStateChangeEvent extends CachingTaskEvent<CachingTaskStateChangeEvent> {
    CachingTaskStatus getStatus();
}
