/*
 * Declares the typed keys of an audio track list's events, each an instance of its own anonymous
 * EventType subclass.
 */
package com.valsafen.android.api.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.audiotracklistevent.AudioTrackListChangeEvent;

/**
 * The types of an audio track list's events.
 */
public final class AudioTrackListEventTypes {
    /**
     * AddTrackEvent and RemoveTrackEvent have no import, so they resolve from this same package.
     */
    public static final EventType<AddTrackEvent> ADDTRACK = new EventType<AddTrackEvent>() {};
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventType<RemoveTrackEvent>() {};
    /**
     * The change event, unlike the add and remove events, comes from an internal package.
     */
    public static final EventType<AudioTrackListChangeEvent> TRACKLISTCHANGE = new EventType<AudioTrackListChangeEvent>() {};

    private AudioTrackListEventTypes() {
    }
}
