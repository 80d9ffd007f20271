/*
 * Event objects for changes to a video track list. Each hands its type and date to BaseEvent and
 * holds the one track the change concerns, which getTrack returns as given. The add and remove
 * events implement public event interfaces, while the change event names its own class as the
 * event parameter of TrackListEvent.
 */
package com.valsafen.android.internal.videotracklistevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of a video track list.

class VideoAddTrackEvent(type: EventType<AddTrackEvent>, date: Date, private val track: MediaTrack<VideoQuality>) :
    BaseEvent<AddTrackEvent>(type, date), AddTrackEvent {
    override fun getTrack() = track
}

class VideoRemoveTrackEvent(type: EventType<RemoveTrackEvent>, date: Date, private val track: MediaTrack<VideoQuality>) :
    BaseEvent<RemoveTrackEvent>(type, date), RemoveTrackEvent {
    override fun getTrack() = track
}

/**
 * The event parameter is this class itself, so its type constant is typed with
 * VideoTrackListChangeEvent rather than a public interface.
 */
class VideoTrackListChangeEvent(type: EventType<VideoTrackListChangeEvent>, date: Date, private val track: MediaTrack<VideoQuality>) :
    BaseEvent<VideoTrackListChangeEvent>(type, date), TrackListEvent<MediaTrack<VideoQuality>, VideoTrackListChangeEvent> {
    override fun getTrack() = track
}
