package com.valsafen.android.api.player.track.texttrack;

/**
 * The ready state of a text track, in the order of its web numbers (0 to 3).
 */
public enum TextTrackReadyState {
    NONE,
    LOADING,
    LOADED,
    ERROR;

    /**
     * The state of the given web number, NONE for an unknown one.
     */
    public static TextTrackReadyState from(int readyState) {
        TextTrackReadyState[] states = values();
        return readyState >= 0 && readyState < states.length ? states[readyState] : NONE;
    }
}
