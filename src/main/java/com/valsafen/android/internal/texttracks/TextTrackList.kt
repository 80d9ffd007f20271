package com.valsafen.android.internal.texttracks

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.texttrackevents.ChangeEvent
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The text tracks of a player. Adding and removing a track dispatches ADDTRACK and REMOVETRACK;
 * a CHANGE of one of its tracks (its mode) is dispatched as TRACKLISTCHANGE.
 */
open class TextTrackList : EventDispatcherImpl<TrackListEvent<*, *>>(), Iterable<TextTrack> {
    /**
     * Copy-on-write, so iterating is a snapshot and clear can remove tracks while it iterates.
     */
    private val tracks = CopyOnWriteArrayList<TextTrack>()

    /**
     * One listener object, so that removeTrack removes the same listener that addTrack added.
     */
    private val changeListener = EventListener<ChangeEvent> { trackListChange(it.track) }

    /**
     * Whether the tracks' CHANGE becomes this list's TRACKLISTCHANGE; false for a list that forwards the
     * TRACKLISTCHANGE of another list holding the same tracks.
     */
    protected open val dispatchesTrackChanges: Boolean
        get() = true

    override fun iterator(): Iterator<TextTrack> = tracks.iterator()

    fun addTrack(track: TextTrack) {
        // A track already in the list gets no second listener and no second ADDTRACK.
        if (!tracks.addIfAbsent(track)) {
            return
        }
        if (dispatchesTrackChanges) {
            track.addEventListener(TextTrackEventTypes.CHANGE, changeListener)
        }
        // Synchronous: listeners run on the caller's thread before addTrack returns.
        dispatchEventSync(TextAddTrackEvent(TextTrackListEventTypes.ADDTRACK, Date(), track))
    }

    fun removeTrack(track: TextTrack?) {
        if (track == null || !tracks.remove(track)) {
            return
        }
        track.removeEventListener(TextTrackEventTypes.CHANGE, changeListener)
        dispatchEventSync(TextRemoveTrackEvent(TextTrackListEventTypes.REMOVETRACK, Date(), track))
    }

    fun trackListChange(track: TextTrack?) {
        if (track == null) {
            return
        }
        dispatchEventSync(TextTrackListChangeEvent(TextTrackListEventTypes.TRACKLISTCHANGE, Date(), track))
    }

    /**
     * Removes every track, each with its REMOVETRACK.
     */
    fun clear() {
        // Iterates a snapshot, and each removal dispatches its own REMOVETRACK.
        for (track in tracks) {
            removeTrack(track)
        }
    }
}
