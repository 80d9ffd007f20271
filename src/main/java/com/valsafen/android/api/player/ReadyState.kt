package com.valsafen.android.api.player

/**
 * How much of the media the player has, in the order of the HTML media element's ready states.
 */
enum class ReadyState {
    HAVE_NOTHING,
    HAVE_METADATA,
    HAVE_CURRENT_DATA,
    HAVE_FUTURE_DATA,
    HAVE_ENOUGH_DATA;

    companion object {
        /** The ready state of the core's number (0 to 4). */
        @JvmStatic
        fun from(readyState: Int): ReadyState = entries[readyState]
    }
}
