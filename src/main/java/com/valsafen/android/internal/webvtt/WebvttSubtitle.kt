package com.valsafen.android.internal.webvtt

import com.valsafen.android.internal.subtitle.Subtitle
import com.valsafen.android.internal.subtitlecue.SubtitleCue

/**
 * The cues of a WebVTT file, in file order.
 */
class WebvttSubtitle(val cues: List<WebvttCue>) : Subtitle {
    override fun getCuesAt(timeUs: Long): List<SubtitleCue>? {
        val active = cues.filter { it.startTime <= timeUs && timeUs < it.endTime }
        return active.ifEmpty { null }
    }
}
