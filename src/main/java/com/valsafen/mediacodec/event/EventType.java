package com.valsafen.mediacodec.event;

/**
 * The type of a media controller event, named as the player's core knows it.
 */
public final class EventType<E extends Event> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
