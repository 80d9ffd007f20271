package com.valsafen.android.api.cast.chromecast;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.chromecast.ChromecastEvent;

/**
 * A player's Chromecast: its cast state and receiver, starting, joining, leaving and stopping a session, and its
 * events (state changes, errors).
 */
public interface Chromecast extends EventDispatcher<ChromecastEvent<?>> {
    boolean isCasting();

    CastError getError();

    /**
     * Name of the receiver being cast to.
     */
    String getReceiverName();

    PlayerCastState getState();

    /**
     * Starts a session; join joins one that exists.
     */
    void start();

    void join();

    void leave();

    void stop();

    /**
     * Set by the app for this Chromecast's connections.
     */
    void setConnectionCallback(ChromecastConnectionCallback callback);
}
