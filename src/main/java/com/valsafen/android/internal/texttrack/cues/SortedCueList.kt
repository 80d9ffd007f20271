package com.valsafen.android.internal.texttrack.cues

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList
import com.valsafen.android.internal.collections.binarySearchFloor
import com.valsafen.android.internal.texttrack.cues.CueComparators.compareCueByStartAndEndTime
import java.util.Collections

class SortedCueList : TextTrackCueList {
    private val textTrackCueList = ArrayList<TextTrackCue>()

    /**
     * Adds a text track cue to the list.
     * The list order is based on start time and end time.
     * If an equal cue already exists, the cue is not added.
     * @param cue The cue to be added.
     */
    fun add(cue: TextTrackCue) {
        val index = indexOfCue(cue)
        // A cue equal to one already present is ignored, so the list holds no duplicates by
        // equals.
        if (index >= 0) {
            return
        }
        // A miss returns -(insertion point) - 1, and this inverts it. For example, -3 gives
        // insertion point 2.
        textTrackCueList.add(-index - 1, cue)
    }

    /**
     * Remove a cue from the list.
     * If the cue is not in the list, this is a no-op.
     * @param cue The cue to remove.
     */
    fun remove(cue: TextTrackCue) {
        val index: Int = indexOfCue(cue)
        if (index < 0) {
            return
        }
        textTrackCueList.removeAt(index)
    }

    /**
     * Remove all text track cues from the list.
     */
    fun clear() {
        textTrackCueList.clear()
    }

    override fun length(): Int {
        return textTrackCueList.size;
    }

    override fun getItem(index: Int): TextTrackCue {
        return textTrackCueList[index]
    }

    override fun iterator(): Iterator<TextTrackCue> {
        // The unmodifiable view makes the iterator's remove throw, but it still reflects later
        // changes to the list.
        return Collections.unmodifiableList(textTrackCueList).iterator()
    }

    /**
     * @param cue The cue to find in the list.
     * @return The index of the cue in the list if it is present, otherwise (-(<i>insertion point</i>) - 1),
     *         meaning the list contains a cue equal to `cue` if and only if `this.indexOfCue(cue) >= 0`.
     */
    private fun indexOfCue(cue: TextTrackCue): Int {
        // Starts at the first cue with the same start and end time, so the scan below covers every
        // cue tied with it.
        val index = textTrackCueList.binarySearchFloor(cue, compareCueByStartAndEndTime, findFirst = true)
        if (index < 0) {
            return index
        }
        var i = index
        // Distinct cues can share start and end times, so matching walks that run and compares by
        // equals.
        while (i < textTrackCueList.size) {
            val otherCue: TextTrackCue = textTrackCueList[i]
            if (compareCueByStartAndEndTime.compare(cue, otherCue) != 0) {
                break
            }
            if (cue == otherCue) {
                return i
            }
            i++
        }
        // Here i is just past the run of tied cues, so a new cue is inserted after its equal-timed
        // neighbours.
        return -(i + 1)
    }
}
