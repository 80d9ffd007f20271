package com.valsafen.android.api.event;

import java.util.Date;

/**
 * An event of the player: its type and when it happened.
 */
public interface Event<E extends Event> {
    EventType<E> getType();

    Date getDate();
}
