/*
 * Event classes a text track dispatches when a cue is added, removed, entered, exited or updated,
 * and when its mode or active cues change. Each extends BaseEvent with its type and date and
 * carries the track. The cue events also carry the cue. ChangeEvent and CueChangeEvent carry only
 * the track.
 */
package com.valsafen.android.internal.texttrackevents

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.TrackEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of a text track: its cues and its mode.

class AddCueEvent(type: EventType<AddCueEvent>, date: Date, val track: TextTrack, val cue: TextTrackCue) :
    BaseEvent<AddCueEvent>(type, date), TrackEvent<AddCueEvent>

class RemoveCueEvent(type: EventType<RemoveCueEvent>, date: Date, val track: TextTrack, val cue: TextTrackCue) :
    BaseEvent<RemoveCueEvent>(type, date), TrackEvent<RemoveCueEvent>

class ChangeEvent(type: EventType<ChangeEvent>, date: Date, val track: TextTrack) :
    BaseEvent<ChangeEvent>(type, date), TrackEvent<ChangeEvent>

class CueChangeEvent(type: EventType<CueChangeEvent>, date: Date, val track: TextTrack) :
    BaseEvent<CueChangeEvent>(type, date), TrackEvent<CueChangeEvent>

/**
 * Unlike the other cue events, this one implements the public EnterCueEvent interface, so its cue
 * is private and reached through getCue.
 */
class EnterCueEvent(
    type: EventType<com.valsafen.android.api.event.track.texttrack.EnterCueEvent>,
    date: Date,
    val track: TextTrack,
    private val cue: TextTrackCue,
) : BaseEvent<com.valsafen.android.api.event.track.texttrack.EnterCueEvent>(type, date),
    com.valsafen.android.api.event.track.texttrack.EnterCueEvent {
    override fun getCue() = cue
}

/**
 * Carries the cue that stopped being active, as a public property like the other cue events.
 */
class ExitCueEvent(type: EventType<ExitCueEvent>, date: Date, val track: TextTrack, val cue: TextTrackCue) :
    BaseEvent<ExitCueEvent>(type, date), TrackEvent<ExitCueEvent>

class UpdateCueEvent(type: EventType<UpdateCueEvent>, date: Date, val track: TextTrack, val cue: TextTrackCue) :
    BaseEvent<UpdateCueEvent>(type, date), TrackEvent<UpdateCueEvent>
