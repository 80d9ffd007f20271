/*
 * Declares the single typed key of a quality's events.
 */
package com.valsafen.android.api.event.track.mediatrack.quality;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.TimestampedEvent;

/**
 * The types of a quality's events.
 */
public final class QualityEventTypes {
    /**
     * Typed by the general internal TimestampedEvent, not by a quality-specific event interface.
     */
    public static final EventType<TimestampedEvent> UPDATE = new EventType<TimestampedEvent>() {};

    private QualityEventTypes() {
    }
}
