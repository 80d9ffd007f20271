/*
 * Represents a text track whose fixed attributes come from the constructor and whose mode lives in
 * an Adapter. Its cue and active-cue lists are changed by methods that then dispatch a matching
 * event synchronously. Both lists are nullable: a change to a null list is skipped, but the event
 * still fires. removeCuesBefore prunes cues by time and reuses removeCue, so every pruned cue
 * produces its own removal event.
 */
package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList
import com.valsafen.android.internal.track.AbstractTrack
import com.valsafen.android.internal.texttrackevents.AddCueEvent
import com.valsafen.android.internal.texttrackevents.ChangeEvent
import com.valsafen.android.internal.texttrackevents.CueChangeEvent
import com.valsafen.android.internal.texttrackevents.EnterCueEvent
import com.valsafen.android.internal.texttrackevents.ExitCueEvent
import com.valsafen.android.internal.texttrackevents.RemoveCueEvent
import com.valsafen.android.internal.texttrackevents.UpdateCueEvent
import com.valsafen.android.internal.texttrack.cues.SortedCueList
import java.util.Date

open class TextTrackImpl(
        id: String?,
        index: Int,
        label: String?,
        language: String?,
        kind: String?,
        private val inBandMetadataTrackDispatchType: String?,
        private val readyState: TextTrackReadyState,
        private val type: TextTrackType,
        private val cues: SortedCueList?,
        private val activeCues: SortedCueList?,
        private val source: String?,
        private val isForced: Boolean,
        private val adapter: Adapter
) : AbstractTrack(id, index, label, language, kind), TextTrack {

    override fun getInBandMetadataTrackDispatchType(): String? = inBandMetadataTrackDispatchType

    override fun getReadyState(): TextTrackReadyState = readyState

    override fun getType(): TextTrackType = type

    override fun getCues(): TextTrackCueList? = cues

    override fun getActiveCues(): TextTrackCueList? = activeCues

    override fun getSource(): String? = source

    override fun isForced(): Boolean = isForced

    /**
     * The track keeps no mode field; reads and writes both go through the adapter, so the track
     * reports whatever the adapter holds.
     */
    override fun getMode(): TextTrackMode {
        return adapter.mode
    }

    override fun setMode(mode: TextTrackMode) {
        adapter.mode = mode
    }

    /**
     * The list is changed before the event is sent, so listeners already see the new cue in
     * getCues.
     */
    fun addCue(cue: TextTrackCue) {
        cues?.add(cue)
        dispatchEventSync(AddCueEvent(TextTrackEventTypes.ADDCUE, Date(), this, cue))
    }

    fun removeCue(cue: TextTrackCue) {
        cues?.remove(cue)
        dispatchEventSync(RemoveCueEvent(TextTrackEventTypes.REMOVECUE, Date(), this, cue))
    }

    /**
     * change and cueChange carry only the track, with no cue, and modify neither list.
     */
    fun change() {
        dispatchEventSync(ChangeEvent(TextTrackEventTypes.CHANGE, Date(), this))
    }

    fun cueChange() {
        dispatchEventSync(CueChangeEvent(TextTrackEventTypes.CUECHANGE, Date(), this))
    }

    /**
     * The cue joins activeCues before EnterCueEvent is sent; exitCue removes it before
     * ExitCueEvent, in the same order.
     */
    fun enterCue(cue: TextTrackCue) {
        activeCues?.add(cue)
        dispatchEventSync(EnterCueEvent(TextTrackEventTypes.ENTERCUE, Date(), this, cue))
    }

    fun exitCue(cue: TextTrackCue) {
        activeCues?.remove(cue)
        dispatchEventSync(ExitCueEvent(TextTrackEventTypes.EXITCUE, Date(), this, cue))
    }

    /**
     * Dispatches without touching either list, so any change to the cue itself must already have
     * been made.
     */
    fun updateCue(cue: TextTrackCue) {
        dispatchEventSync(UpdateCueEvent(TextTrackEventTypes.UPDATECUE, Date(), this, cue))
    }

    /**
     * Removes the cues that end at or before endTime from the backing cue list and returns them.
     * The scan stops at the first cue that starts at or after endTime.
     */
    fun removeCuesBefore(endTime: Double): List<TextTrackCue> {
        // With no cue list there is nothing to prune, so no events are sent.
        val cues = this.cues ?: return listOf()

        val removedCues: MutableList<TextTrackCue> = ArrayList()
        // A cue that starts before endTime but ends after it is kept, and the scan goes on. For
        // example, with endTime 10 and cues 0-5, 3-12, 8-9 and 11-15, the scan takes 0-5, passes
        // over 3-12, takes 8-9 and stops at 11-15, returning 0-5 and 8-9.
        for (cue in cues) {
            if (cue.endTime <= endTime) {
                removedCues.add(cue)
            } else if (cue.startTime >= endTime) {
                break
            }
        }
        // Removal runs after the loop so the list is not changed while it is being iterated. Each
        // removal dispatches one RemoveCueEvent.
        for (toRemove in removedCues) {
            removeCue(toRemove)
        }
        return removedCues
    }

    interface Adapter {
        var mode: TextTrackMode
    }
}
