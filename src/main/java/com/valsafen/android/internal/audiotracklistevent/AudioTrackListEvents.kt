/*
 * Events of an audio track list, each built from an event type, a date and the audio media track
 * concerned, which getTrack returns. The add and remove events implement the public list
 * interfaces, and the change event implements the generic track-list one.
 */
package com.valsafen.android.internal.audiotracklistevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.audio.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of an audio track list.

class AudioAddTrackEvent(type: EventType<AddTrackEvent>, date: Date, private val track: MediaTrack<AudioQuality>) :
    BaseEvent<AddTrackEvent>(type, date), AddTrackEvent {
    override fun getTrack() = track
}

class AudioRemoveTrackEvent(type: EventType<RemoveTrackEvent>, date: Date, private val track: MediaTrack<AudioQuality>) :
    BaseEvent<RemoveTrackEvent>(type, date), RemoveTrackEvent {
    override fun getTrack() = track
}

/**
 * This event is typed on its own class, unlike the add and remove events, which are typed on the
 * public interfaces.
 */
class AudioTrackListChangeEvent(type: EventType<AudioTrackListChangeEvent>, date: Date, private val track: MediaTrack<AudioQuality>) :
    BaseEvent<AudioTrackListChangeEvent>(type, date), TrackListEvent<MediaTrack<AudioQuality>, AudioTrackListChangeEvent> {
    override fun getTrack() = track
}
