package com.valsafen.android.internal.sideloadedtexttrack

import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * Holds a text track that a player made (null until it is ready) and lets the player release it.
 */
abstract class TextTrackAdapterHandle {
    abstract val textTrack: TextTrackImpl?

    abstract fun destroy()
}
