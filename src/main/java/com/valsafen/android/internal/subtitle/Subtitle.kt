package com.valsafen.android.internal.subtitle

import com.valsafen.android.internal.subtitlecue.SubtitleCue

/**
 * The cues of a parsed subtitle file.
 */
interface Subtitle {
    /**
     * The cues active at [timeUs] (in microseconds): start <= time < end, in file order; null if none.
     */
    fun getCuesAt(timeUs: Long): List<SubtitleCue>?
}
