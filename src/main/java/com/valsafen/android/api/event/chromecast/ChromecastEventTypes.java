package com.valsafen.android.api.event.chromecast;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.chromecast2.ErrorEvent2;
import com.valsafen.android.internal.chromecast2.StateChangeEvent;

/**
 * The types of a Chromecast's events.
 */
public final class ChromecastEventTypes {
    public static final EventType<StateChangeEvent> STATECHANGE = new EventType<StateChangeEvent>() {};
    public static final EventType<ErrorEvent2> ERROR = new EventType<ErrorEvent2>() {};

    private ChromecastEventTypes() {
    }
}
