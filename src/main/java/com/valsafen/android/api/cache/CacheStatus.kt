package com.valsafen.android.api.cache

/**
 * Whether the cache has loaded its stored tasks.
 */
enum class CacheStatus {
    UNINITIALISED,
    INITIALISED,
}
