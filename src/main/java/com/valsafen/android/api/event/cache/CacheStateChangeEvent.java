package com.valsafen.android.api.event.cache;

import com.valsafen.android.api.event.Event;

/**
 * The cache's status changed.
 */
public interface CacheStateChangeEvent extends Event<CacheStateChangeEvent> {
}
