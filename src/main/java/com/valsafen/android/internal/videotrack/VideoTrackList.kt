/*
 * Keeps a player's video tracks in a copy-on-write list and turns each real change into a
 * track-list event through the inherited dispatchEventSync. A duplicate add, or a remove of a null
 * or absent track, changes nothing and sends nothing. Iterators walk a snapshot, so readers need
 * no lock while tracks change.
 */
package com.valsafen.android.internal.videotrack

import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.videotracklistevent.VideoAddTrackEvent
import com.valsafen.android.internal.videotracklistevent.VideoRemoveTrackEvent
import com.valsafen.android.internal.videotracklistevent.VideoTrackListChangeEvent
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The video tracks of a player. Adding and removing a track dispatches ADDTRACK and REMOVETRACK,
 * [trackListChange] dispatches TRACKLISTCHANGE.
 */
open class VideoTrackList : EventDispatcherImpl<TrackListEvent<*, *>>(), Iterable<MediaTrack<VideoQuality>> {
    private val tracks = CopyOnWriteArrayList<MediaTrack<VideoQuality>>()

    override fun iterator(): Iterator<MediaTrack<VideoQuality>> = tracks.iterator()

    fun addTrack(track: MediaTrack<VideoQuality>) {
        // addIfAbsent compares by equals, so a track already listed is neither added again nor
        // announced.
        if (!tracks.addIfAbsent(track)) {
            return
        }
        dispatchEventSync(VideoAddTrackEvent(VideoTrackListEventTypes.ADDTRACK, Date(), track))
    }

    fun removeTrack(track: MediaTrack<VideoQuality>?) {
        // No REMOVETRACK for null or for a track the list does not hold.
        if (track == null || !tracks.remove(track)) {
            return
        }
        dispatchEventSync(VideoRemoveTrackEvent(VideoTrackListEventTypes.REMOVETRACK, Date(), track))
    }

    fun trackListChange(track: MediaTrack<VideoQuality>?) {
        // Membership is not checked here: any non-null track is announced, listed or not.
        if (track == null) {
            return
        }
        dispatchEventSync(VideoTrackListChangeEvent(VideoTrackListEventTypes.TRACKLISTCHANGE, Date(), track))
    }

    /**
     * Removes every track, each with its REMOVETRACK.
     */
    fun clear() {
        // Iterates the snapshot taken at the start, so removeTrack may change the list meanwhile;
        // a track added during the loop is kept.
        for (track in tracks) {
            removeTrack(track)
        }
    }
}
