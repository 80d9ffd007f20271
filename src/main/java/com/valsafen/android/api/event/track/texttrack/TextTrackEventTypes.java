/*
 * Declares the typed keys of a text track's events, each constant an instance of its own anonymous
 * EventType subclass. They cover cues being added, removed, entered, exited and updated, and
 * changes to the track and its active cues. A cue's own enter, exit and update keys are separate
 * constants in TextTrackCueEventTypes.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.texttrackevents.AddCueEvent;
import com.valsafen.android.internal.texttrackevents.ChangeEvent;
import com.valsafen.android.internal.texttrackevents.CueChangeEvent;
import com.valsafen.android.internal.texttrackevents.ExitCueEvent;
import com.valsafen.android.internal.texttrackevents.RemoveCueEvent;
import com.valsafen.android.internal.texttrackevents.UpdateCueEvent;

/**
 * The types of a text track's events.
 */
public final class TextTrackEventTypes {
    public static final EventType<AddCueEvent> ADDCUE = new EventType<AddCueEvent>() {};
    public static final EventType<RemoveCueEvent> REMOVECUE = new EventType<RemoveCueEvent>() {};
    public static final EventType<ChangeEvent> CHANGE = new EventType<ChangeEvent>() {};
    public static final EventType<CueChangeEvent> CUECHANGE = new EventType<CueChangeEvent>() {};
    /**
     * ENTERCUE is the only key here typed by this package's public EnterCueEvent. Every other key
     * is typed by an internal event class.
     */
    public static final EventType<EnterCueEvent> ENTERCUE = new EventType<EnterCueEvent>() {};
    /**
     * Exiting a cue has its own key and internal event class, so a listener for both entering and
     * leaving must be added under two keys.
     */
    public static final EventType<ExitCueEvent> EXITCUE = new EventType<ExitCueEvent>() {};
    public static final EventType<UpdateCueEvent> UPDATECUE = new EventType<UpdateCueEvent>() {};

    private TextTrackEventTypes() {
    }
}
