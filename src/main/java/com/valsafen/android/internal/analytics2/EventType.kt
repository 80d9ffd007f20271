package com.valsafen.android.internal.analytics2

/**
 * The player events the THEOlive analytics record.
 */
enum class EventType {
    /**
     * Recorded from the player events of the same names.
     */
    PLAY,
    PAUSE,
    PLAYING,
    WAITING,
    SEEKING,
    ENDED,
    ERROR,
}
