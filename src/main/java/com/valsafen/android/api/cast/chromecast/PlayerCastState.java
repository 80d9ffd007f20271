package com.valsafen.android.api.cast.chromecast;

/**
 * A player's cast state: no device, a device to cast to, connecting to it, connected.
 */
public enum PlayerCastState {
    UNAVAILABLE,
    AVAILABLE,
    CONNECTING,
    CONNECTED
}
