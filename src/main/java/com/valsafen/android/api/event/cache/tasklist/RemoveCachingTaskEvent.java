package com.valsafen.android.api.event.cache.tasklist;

/**
 * A task was removed from the cache's task list.
 */
public interface RemoveCachingTaskEvent extends CachingTaskListEvent<RemoveCachingTaskEvent> {
}
