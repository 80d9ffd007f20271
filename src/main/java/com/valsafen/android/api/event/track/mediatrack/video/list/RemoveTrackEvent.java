package com.valsafen.android.api.event.track.mediatrack.video.list;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

/**
 * A video track was removed from the list.
 */
public interface RemoveTrackEvent extends TrackListEvent<MediaTrack<VideoQuality>, RemoveTrackEvent> {
}
