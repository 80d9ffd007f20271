/*
 * Three text-track cue events, for a cue entering, exiting or being updated. Each passes its type
 * and date to BaseEvent and exposes the cue it concerns.
 */
package com.valsafen.android.internal.cueevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of a text track cue.

class CueEnterEvent(type: EventType<CueEnterEvent>, date: Date, val cue: TextTrackCue) :
    BaseEvent<CueEnterEvent>(type, date), TextTrackCueEvent<CueEnterEvent>

/**
 * This has the same shape as the enter event; only the type parameter differs.
 */
class CueExitEvent(type: EventType<CueExitEvent>, date: Date, val cue: TextTrackCue) :
    BaseEvent<CueExitEvent>(type, date), TextTrackCueEvent<CueExitEvent>

class CueUpdateEvent(type: EventType<CueUpdateEvent>, date: Date, val cue: TextTrackCue) :
    BaseEvent<CueUpdateEvent>(type, date), TextTrackCueEvent<CueUpdateEvent>
