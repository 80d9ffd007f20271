package com.valsafen.android.internal.webvtt

import com.valsafen.android.internal.subtitlecue.SubtitleCue

/**
 * A cue of a WebVTT file.
 *
 * @param id the place of the cue in its file (0 for the first cue), unique in the file.
 * @param identifier the optional identifier line of the cue.
 * @param startTime the start, in microseconds.
 * @param endTime the end, in microseconds.
 */
class WebvttCue(
    override val id: Int,
    val identifier: String?,
    val startTime: Long,
    val endTime: Long,
    override val text: String,
) : SubtitleCue {
    override fun toString(): String = "WebvttCue(id=$id, identifier=$identifier, startTime=$startTime, endTime=$endTime, text=$text)"
}
