/*
 * Carries the error of a failed caching task to its listeners.
 */
package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskError;

/**
 * A caching task failed.
 */
public interface CachingTaskErrorEvent extends CachingTaskEvent<CachingTaskErrorEvent> {
    CachingTaskError getError();
}
