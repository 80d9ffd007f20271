/*
 * A Chromecast event carrying the player's cast state; its type and timestamp go to
 * ChromecastEventBase, and getState returns the state as given.
 */
package com.valsafen.android.internal.chromecast2;

import com.valsafen.android.api.cast.chromecast.PlayerCastState;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

public class StateChangeEvent extends ChromecastEventBase<StateChangeEvent> {

    private final PlayerCastState state;

    public StateChangeEvent(EventType<StateChangeEvent> type, Date timestamp, PlayerCastState state) {
        super(type, timestamp);
        this.state = state;
    }

    public PlayerCastState getState() {
        return state;
    }
}
