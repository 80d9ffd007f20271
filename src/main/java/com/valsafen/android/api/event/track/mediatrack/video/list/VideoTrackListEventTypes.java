/*
 * Declares the typed keys of a video track list's events, each an instance of its own anonymous
 * EventType subclass.
 */
package com.valsafen.android.api.event.track.mediatrack.video.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.videotracklistevent.VideoTrackListChangeEvent;

/**
 * The types of a video track list's events.
 */
public final class VideoTrackListEventTypes {
    /**
     * AddTrackEvent and RemoveTrackEvent have no import, so they resolve from this same package.
     */
    public static final EventType<AddTrackEvent> ADDTRACK = new EventType<AddTrackEvent>() {};
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventType<RemoveTrackEvent>() {};
    /**
     * The change event comes from an internal package.
     */
    public static final EventType<VideoTrackListChangeEvent> TRACKLISTCHANGE = new EventType<VideoTrackListChangeEvent>() {};

    private VideoTrackListEventTypes() {
    }
}
