/*
 * Declares the typed keys of a single cue's own events, each an instance of its own anonymous
 * EventType subclass, with internal event classes as type arguments.
 */
package com.valsafen.android.api.event.track.texttrack.texttrackcue;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.cueevent.CueEnterEvent;
import com.valsafen.android.internal.cueevent.CueExitEvent;
import com.valsafen.android.internal.cueevent.CueUpdateEvent;

/**
 * The types of a text track cue's events.
 */
public final class TextTrackCueEventTypes {
    public static final EventType<CueEnterEvent> ENTER = new EventType<CueEnterEvent>() {};
    public static final EventType<CueExitEvent> EXIT = new EventType<CueExitEvent>() {};
    /**
     * This UPDATE is a separate constant from QualityEventTypes.UPDATE, despite the shared name.
     */
    public static final EventType<CueUpdateEvent> UPDATE = new EventType<CueUpdateEvent>() {};

    private TextTrackCueEventTypes() {
    }
}
