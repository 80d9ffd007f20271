package com.valsafen.android.api.event;

/**
 * The type of an event; listeners are added per type.
 */
public interface EventType<E extends Event> {
}
