/*
 * Holds the Chromecast event types as constants. Each is an anonymous EventType subclass, so its
 * event class stays readable at run time as the generic argument.
 */
package com.valsafen.android.api.event.chromecast;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.chromecast2.ErrorEvent;
import com.valsafen.android.internal.chromecast2.StateChangeEvent;

/**
 * The types of a Chromecast's events.
 */
public final class ChromecastEventTypes {
    public static final EventType<StateChangeEvent> STATECHANGE = new EventType<StateChangeEvent>() {};
    /**
     * The ErrorEvent here is the chromecast2 one, not the player's.
     */
    public static final EventType<ErrorEvent> ERROR = new EventType<ErrorEvent>() {};

    private ChromecastEventTypes() {
    }
}
