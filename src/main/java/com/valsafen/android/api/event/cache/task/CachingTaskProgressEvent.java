package com.valsafen.android.api.event.cache.task;

/**
 * More of a caching task's source is cached.
 */
public interface CachingTaskProgressEvent extends CachingTaskEvent<CachingTaskProgressEvent> {
}
