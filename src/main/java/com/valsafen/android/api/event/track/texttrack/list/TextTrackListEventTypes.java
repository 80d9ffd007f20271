/*
 * Declares the typed keys of a text track list's events, each an instance of its own anonymous
 * EventType subclass.
 */
package com.valsafen.android.api.event.track.texttrack.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.texttracks.TextTrackListChangeEvent;

/**
 * The types of a text track list's events.
 */
public final class TextTrackListEventTypes {
    /**
     * AddTrackEvent and RemoveTrackEvent have no import, so they resolve from this same package.
     */
    public static final EventType<AddTrackEvent> ADDTRACK = new EventType<AddTrackEvent>() {};
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventType<RemoveTrackEvent>() {};
    /**
     * The change event comes from an internal package.
     */
    public static final EventType<TextTrackListChangeEvent> TRACKLISTCHANGE = new EventType<TextTrackListChangeEvent>() {};

    private TextTrackListEventTypes() {
    }
}
