/*
 * Orders text track cues by start time, then by end time when start times tie. The comparator is
 * built lazily once and shared.
 */
package com.valsafen.android.internal.texttrack.cues

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue

/**
 * Convenience class for [Comparator]s of [TextTrackCue]s.
 */
internal object CueComparators {

    private class StartTimeComparator : Comparator<TextTrackCue> {
        override fun compare(o1: TextTrackCue, o2: TextTrackCue): Int {
            return compareValues(o1.startTime, o2.startTime)
        }
    }

    private class EndTimeTieBreakComparator(val comparator: Comparator<TextTrackCue>) :
        Comparator<TextTrackCue> {
        override fun compare(o1: TextTrackCue, o2: TextTrackCue): Int {
            val compare = comparator.compare(o1, o2)
            // End time is read only on a start-time tie: cues 1–3 and 1–2 put 1–2 first, while 0–5
            // precedes 1–2 whatever the end times; equal start and end give 0.
            return if (compare == 0) {
                compareValues(o1.endTime, o2.endTime)
            } else {
                compare
            }
        }

    }

    val compareCueByStartAndEndTime: Comparator<TextTrackCue> by lazy {
        EndTimeTieBreakComparator(StartTimeComparator())
    }

}
