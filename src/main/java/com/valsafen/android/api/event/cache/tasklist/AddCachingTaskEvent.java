package com.valsafen.android.api.event.cache.tasklist;

/**
 * A task was added to the cache's task list.
 */
public interface AddCachingTaskEvent extends CachingTaskListEvent<AddCachingTaskEvent> {
}
