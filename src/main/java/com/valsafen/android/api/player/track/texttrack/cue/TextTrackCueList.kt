package com.valsafen.android.api.player.track.texttrack.cue

/**
 * An ordered list of text track cues.
 */
interface TextTrackCueList : Iterable<TextTrackCue> {
    fun length(): Int

    fun getItem(index: Int): TextTrackCue
}
