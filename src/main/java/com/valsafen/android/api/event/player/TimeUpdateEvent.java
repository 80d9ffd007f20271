package com.valsafen.android.api.event.player;

/**
 * The playback position changed.
 */
public interface TimeUpdateEvent extends PlayerEvent<TimeUpdateEvent> {
    /** The playback position, in seconds. */
    double getCurrentTime();
}
