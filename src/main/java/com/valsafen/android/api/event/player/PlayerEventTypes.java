package com.valsafen.android.api.event.player;

import com.valsafen.android.api.event.EventType;

/**
 * The types of the player's events.
 */
public final class PlayerEventTypes {
    public static final EventType<ErrorEvent> ERROR = new EventType<ErrorEvent>() {};
    public static final EventType<PlayingEvent> PLAYING = new EventType<PlayingEvent>() {};
    public static final EventType<SourceChangeEvent> SOURCECHANGE = new EventType<SourceChangeEvent>() {};

    private PlayerEventTypes() {
    }
}
