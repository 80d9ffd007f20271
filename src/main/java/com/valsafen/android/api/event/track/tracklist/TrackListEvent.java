package com.valsafen.android.api.event.track.tracklist;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.Track;

/**
 * An event of a track list, about one of its tracks.
 */
public interface TrackListEvent<T extends Track, E extends TrackListEvent<T, E>> extends Event<E> {
    /**
     * The track added to or removed from the list.
     */
    T getTrack();
}
