package com.valsafen.android.internal.subtitlecue

/**
 * A cue of a parsed subtitle file.
 */
interface SubtitleCue {
    /** Unique in its file; the same cue has the same id at each lookup. */
    val id: Int

    /** The text of the cue, its lines joined with a line feed. */
    val text: String
}
