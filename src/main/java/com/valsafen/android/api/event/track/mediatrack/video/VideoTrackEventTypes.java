/*
 * Declares the typed keys of a video track's quality events, each an instance of its own anonymous
 * EventType subclass.
 */
package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.videoevents.VideoTargetQualityChangedEvent;

/**
 * The types of a video track's events.
 */
public final class VideoTrackEventTypes {
    /**
     * Carries this package's public event, whose quality is null when none plays.
     */
    public static final EventType<ActiveQualityChangedEvent> ACTIVEQUALITYCHANGEDEVENT = new EventType<ActiveQualityChangedEvent>() {};
    /**
     * The target-quality event comes from an internal package.
     */
    public static final EventType<VideoTargetQualityChangedEvent> TARGETQUALITYCHANGEDEVENT = new EventType<VideoTargetQualityChangedEvent>() {};

    private VideoTrackEventTypes() {
    }
}
