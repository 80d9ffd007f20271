package com.valsafen.android.api.cache

/**
 * Where a caching task is: paused or not started, caching, all cached, failed, or removed.
 */
enum class CachingTaskStatus {
    /**
     * Paused, or not started yet.
     */
    IDLE,
    LOADING,
    DONE,
    ERROR,
    /**
     * Removed from the cache.
     */
    EVICTED,
}
