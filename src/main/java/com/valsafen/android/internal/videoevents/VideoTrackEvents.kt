/*
 * Event objects for quality changes of a video track. Each passes its type and date to BaseEvent
 * and keeps the data it reports: the active quality for the public ActiveQualityChangedEvent, and
 * the list of target qualities for a type used inside the library.
 */
package com.valsafen.android.internal.videoevents

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.TrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of a video track.

class VideoActiveQualityChangedEvent(type: EventType<ActiveQualityChangedEvent>, date: Date, private val quality: VideoQuality?) :
    BaseEvent<ActiveQualityChangedEvent>(type, date), ActiveQualityChangedEvent {
    /**
     * Returns the quality given at construction, which the constructor lets be null.
     */
    override fun getQuality() = quality
}

class VideoTargetQualityChangedEvent(
    type: EventType<VideoTargetQualityChangedEvent>,
    date: Date,
    val qualities: QualityList<VideoQuality>,
) : BaseEvent<VideoTargetQualityChangedEvent>(type, date), TrackEvent<VideoTargetQualityChangedEvent>
