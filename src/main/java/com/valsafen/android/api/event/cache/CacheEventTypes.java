/*
 * Holds the single event type for cache state changes; the class cannot be instantiated.
 */
package com.valsafen.android.api.event.cache;

import com.valsafen.android.api.event.EventType;

/**
 * The types of the cache's events.
 */
public final class CacheEventTypes {
    public static final EventType<CacheStateChangeEvent> CACHE_STATE_CHANGE = new EventType<CacheStateChangeEvent>() {};

    private CacheEventTypes() {
    }
}
