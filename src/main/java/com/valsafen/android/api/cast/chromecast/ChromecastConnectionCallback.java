package com.valsafen.android.api.cast.chromecast;

/**
 * Set on a player's Chromecast by the app for its connections.
 */
public interface ChromecastConnectionCallback {
}
