package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

/**
 * The video track plays another quality; null when none.
 */
public interface ActiveQualityChangedEvent extends TrackEvent<ActiveQualityChangedEvent> {
    VideoQuality getQuality();
}
