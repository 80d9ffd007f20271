/*
 * Keeps the TextTrackList in step with the core's bridge list. On construction it mirrors the
 * tracks already present, then follows additions and removals as the list's listener. Each
 * TrackAdapter owns one TextTrackImpl, caches one cue object per cue uid, and turns the bridge's
 * cue and change events into calls on its track. The track's mode is read from and written to the
 * bridge, never stored.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge
import com.valsafen.android.internal.cue.TextTrackCueBase
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.texttrack.cues.SortedCueList
import com.valsafen.android.internal.texttracks.TextTrackList

/**
 * Mirrors the core's text tracks into [textTrackList]: a [TextTrackImpl] per [TextTrackBridge], its cues as
 * [TextCueAdapter]s or [DateRangeCueAdapter]s, and the bridge's events as the track's events.
 */
class TextTrackListAdapter(
    private val textTrackListBridge: TextTrackListBridge,
    private val textTrackList: TextTrackList,
) : TextTrackListBridge.EventsListener {

    /**
     * One adapter per added bridge, in order of arrival; removal finds an adapter by the track's
     * uid.
     */
    private val trackAdapters = ArrayList<TrackAdapter>()

    init {
        // Existing tracks are mirrored before the listener is set, so later additions arrive only
        // through onAddTrack.
        for (i in 0 until textTrackListBridge.length) {
            addTrack(textTrackListBridge.getItem(i))
        }
        textTrackListBridge.setEventsListener(this)
    }

    override fun onAddTrack(textTrackBridge: TextTrackBridge) {
        addTrack(textTrackBridge)
    }

    override fun onRemoveTrack(textTrackBridge: TextTrackBridge) {
        // A uid with no adapter is ignored. When several share a uid, the first is the one
        // removed.
        val trackAdapter = trackAdapters.find { it.textTrack.uid == textTrackBridge.uid } ?: return
        trackAdapters.remove(trackAdapter)
        textTrackList.removeTrack(trackAdapter.textTrack)
    }

    private fun addTrack(textTrackBridge: TextTrackBridge) {
        val trackAdapter = TrackAdapter(textTrackBridge)
        trackAdapters.add(trackAdapter)
        textTrackList.addTrack(trackAdapter.textTrack)
    }

    private class TrackAdapter(private val bridge: TextTrackBridge) : TextTrackImpl.Adapter,
        TextTrackBridge.EventsListener {

        /**
         * Ensures a cue listed in both cues and activeCues, or named again by a later event, maps
         * to one object.
         */
        private val cuesByUid = HashMap<Long, TextTrackCueBase>()
        val textTrack: TextTrackImpl

        init {
            // Cues are built with cueOf, not addedCue, because textTrack is not assigned yet and
            // addedCue would call into it.
            val cues = SortedCueList()
            bridge.cues?.forEach { cues.add(cueOf(it)) }
            val activeCues = SortedCueList()
            bridge.activeCues?.forEach { activeCues.add(cueOf(it)) }
            textTrack = TextTrackImpl(
                bridge.id,
                bridge.uid,
                bridge.label,
                bridge.language,
                bridge.kind,
                bridge.inBandMetadataTrackDispatchType,
                TextTrackReadyState.from(bridge.readyState),
                TextTrackType.from(bridge.type),
                cues,
                activeCues,
                bridge.source,
                bridge.isForced,
                this
            )
            // Set only after textTrack exists, because every event handler uses it.
            bridge.setEventsListener(this)
        }

        /**
         * Reads and writes go straight to the bridge, so the mode always reflects the core's.
         */
        override var mode: TextTrackMode
            get() = TextTrackMode.from(bridge.mode)
            set(value) {
                bridge.mode = value.type
            }

        /**
         * The cue of the bridge: the one made before for its uid, else a new one.
         */
        private fun cueOf(cueBridge: TextTrackCueBridge): TextTrackCueBase {
            // A DateRangeCueBridge gets a DateRangeCueAdapter; any other bridge gets a
            // TextCueAdapter.
            return cuesByUid.getOrPut(cueBridge.uid) {
                if (cueBridge is DateRangeCueBridge) DateRangeCueAdapter(cueBridge) else TextCueAdapter(cueBridge)
            }
        }

        /**
         * The cue of the bridge in the track: added to it first when it is new.
         */
        private fun addedCue(cueBridge: TextTrackCueBridge): TextTrackCueBase {
            // A known uid is returned without being added again. For example, if onEnterCue
            // arrives for an unseen uid 7, the cue is created, added and then entered, and a later
            // onAddCue for 7 does nothing.
            cuesByUid[cueBridge.uid]?.let { return it }
            val cue = cueOf(cueBridge)
            textTrack.addCue(cue)
            return cue
        }

        override fun onAddCue(cue: TextTrackCueBridge) {
            addedCue(cue)
        }

        override fun onRemoveCue(cue: TextTrackCueBridge) {
            // An unknown uid is ignored. Dropping it from the map means a later event for the same
            // uid creates a new cue.
            textTrack.removeCue(cuesByUid.remove(cue.uid) ?: return)
        }

        override fun onChange() {
            textTrack.change()
        }

        override fun onCueChange() {
            textTrack.cueChange()
        }

        /**
         * Enter, exit and update events can arrive before onAddCue, so each goes through addedCue
         * first.
         */
        override fun onEnterCue(cue: TextTrackCueBridge) {
            textTrack.enterCue(addedCue(cue))
        }

        override fun onExitCue(cue: TextTrackCueBridge) {
            textTrack.exitCue(addedCue(cue))
        }

        override fun onUpdateCue(cue: TextTrackCueBridge) {
            textTrack.updateCue(addedCue(cue))
        }
    }
}
