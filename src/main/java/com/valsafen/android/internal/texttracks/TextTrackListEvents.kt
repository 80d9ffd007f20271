/*
 * Events of a list of text tracks: a track added, removed or changed. Each is a BaseEvent with its
 * type and date and returns the track through getTrack. The add and remove events implement the
 * public list event interfaces. The change event implements the generic TrackListEvent for text
 * tracks.
 */
package com.valsafen.android.internal.texttracks

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of a text track list.

class TextAddTrackEvent(type: EventType<AddTrackEvent>, date: Date, private val track: TextTrack) :
    BaseEvent<AddTrackEvent>(type, date), AddTrackEvent {
    override fun getTrack() = track
}

class TextRemoveTrackEvent(type: EventType<RemoveTrackEvent>, date: Date, private val track: TextTrack) :
    BaseEvent<RemoveTrackEvent>(type, date), RemoveTrackEvent {
    override fun getTrack() = track
}

class TextTrackListChangeEvent(type: EventType<TextTrackListChangeEvent>, date: Date, private val track: TextTrack) :
    BaseEvent<TextTrackListChangeEvent>(type, date), TrackListEvent<TextTrack, TextTrackListChangeEvent> {
    override fun getTrack() = track
}
