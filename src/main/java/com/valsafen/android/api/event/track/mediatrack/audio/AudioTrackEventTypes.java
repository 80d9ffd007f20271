/*
 * Declares the typed keys of an audio track's quality events, each constant an instance of its own
 * anonymous EventType subclass.
 */
package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.audioevents.AudioActiveQualityChangedEvent;
import com.valsafen.android.internal.audioevents.AudioTargetQualityChangedEvent;

/**
 * The types of an audio track's events.
 */
public final class AudioTrackEventTypes {
    /**
     * Both event classes come from an internal package, so these public keys carry internal types
     * as their type arguments.
     */
    public static final EventType<AudioActiveQualityChangedEvent> ACTIVEQUALITYCHANGEDEVENT = new EventType<AudioActiveQualityChangedEvent>() {};
    public static final EventType<AudioTargetQualityChangedEvent> TARGETQUALITYCHANGEDEVENT = new EventType<AudioTargetQualityChangedEvent>() {};

    /**
     * Private so the class is never instantiated.
     */
    private AudioTrackEventTypes() {
    }
}
