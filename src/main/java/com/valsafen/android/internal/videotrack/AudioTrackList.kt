/*
 * Keeps a player's audio tracks in a copy-on-write list and turns each real change into a
 * track-list event through the inherited dispatchEventSync. A duplicate add, or a remove of a null
 * or absent track, changes nothing and sends nothing. Iterators walk a snapshot, so readers need
 * no lock while tracks change.
 */
package com.valsafen.android.internal.videotrack

import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.audiotracklistevent.AudioAddTrackEvent
import com.valsafen.android.internal.audiotracklistevent.AudioRemoveTrackEvent
import com.valsafen.android.internal.audiotracklistevent.AudioTrackListChangeEvent
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The audio tracks of a player. Adding and removing a track dispatches ADDTRACK and REMOVETRACK,
 * [trackListChange] dispatches TRACKLISTCHANGE.
 */
open class AudioTrackList : EventDispatcherImpl<TrackListEvent<*, *>>(), Iterable<MediaTrack<AudioQuality>> {
    private val tracks = CopyOnWriteArrayList<MediaTrack<AudioQuality>>()

    override fun iterator(): Iterator<MediaTrack<AudioQuality>> = tracks.iterator()

    fun addTrack(track: MediaTrack<AudioQuality>) {
        // addIfAbsent compares by equals, so a track already listed is neither added again nor
        // announced.
        if (!tracks.addIfAbsent(track)) {
            return
        }
        dispatchEventSync(AudioAddTrackEvent(AudioTrackListEventTypes.ADDTRACK, Date(), track))
    }

    fun removeTrack(track: MediaTrack<AudioQuality>?) {
        // No REMOVETRACK for null or for a track the list does not hold.
        if (track == null || !tracks.remove(track)) {
            return
        }
        dispatchEventSync(AudioRemoveTrackEvent(AudioTrackListEventTypes.REMOVETRACK, Date(), track))
    }

    fun trackListChange(track: MediaTrack<AudioQuality>?) {
        // Unlike add and remove, membership is not checked here: any non-null track is announced.
        if (track == null) {
            return
        }
        dispatchEventSync(AudioTrackListChangeEvent(AudioTrackListEventTypes.TRACKLISTCHANGE, Date(), track))
    }

    /**
     * Removes every track, each with its REMOVETRACK.
     */
    fun clear() {
        // The loop walks the snapshot taken when it starts, so removing inside it is allowed; a
        // track added meanwhile stays in the list.
        for (track in tracks) {
            removeTrack(track)
        }
    }
}
