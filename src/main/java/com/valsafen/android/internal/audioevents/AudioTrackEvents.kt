/*
 * Two audio-track events, each passing its type and date to BaseEvent. One carries the active
 * quality, which may be null; the other carries the target qualities.
 */
package com.valsafen.android.internal.audioevents

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.TrackEvent
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of an audio track.

class AudioActiveQualityChangedEvent(type: EventType<AudioActiveQualityChangedEvent>, date: Date, val quality: AudioQuality?) :
    BaseEvent<AudioActiveQualityChangedEvent>(type, date), TrackEvent<AudioActiveQualityChangedEvent>

/**
 * Unlike the active-quality event, this one holds a whole QualityList rather than a single
 * quality.
 */
class AudioTargetQualityChangedEvent(
    type: EventType<AudioTargetQualityChangedEvent>,
    date: Date,
    val qualities: QualityList<AudioQuality>,
) : BaseEvent<AudioTargetQualityChangedEvent>(type, date), TrackEvent<AudioTargetQualityChangedEvent>
