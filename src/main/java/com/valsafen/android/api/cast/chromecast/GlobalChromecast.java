package com.valsafen.android.api.cast.chromecast;

/**
 * Starts and stops the cast session shared by all players.
 */
public interface GlobalChromecast {
    /**
     * Shared by all players, unlike one player's Chromecast start and stop.
     */
    void startSession();

    void stopSession();
}
