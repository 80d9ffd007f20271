package com.valsafen.mediacodec.event;

/**
 * An event of the media controller; listeners are added for its type.
 */
public interface Event {
    EventType<?> getType();
}
