package com.valsafen.android.api.cast;

/**
 * When a player takes part in a cast session: MANUAL, only once it is asked to start or join one.
 */
public enum CastStrategy {
    MANUAL
}
