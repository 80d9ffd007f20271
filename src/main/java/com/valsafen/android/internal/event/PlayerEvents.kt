package com.valsafen.android.internal.event

import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

// The events of the content players, each with the state it reports.

class LoadStartEvent(type: EventType<LoadStartEvent>, date: Date) :
    BaseEvent<LoadStartEvent>(type, date), PlayerEvent<LoadStartEvent>

class LoadedMetadataEvent(type: EventType<LoadedMetadataEvent>, date: Date, val currentTime: Double) :
    BaseEvent<LoadedMetadataEvent>(type, date), PlayerEvent<LoadedMetadataEvent>

class LoadedDataEvent(type: EventType<LoadedDataEvent>, date: Date, val currentTime: Double) :
    BaseEvent<LoadedDataEvent>(type, date), PlayerEvent<LoadedDataEvent>

class CanPlayEvent(type: EventType<CanPlayEvent>, date: Date, val currentTime: Double) :
    BaseEvent<CanPlayEvent>(type, date), PlayerEvent<CanPlayEvent>

class CanPlayThroughEvent(type: EventType<CanPlayThroughEvent>, date: Date, val currentTime: Double) :
    BaseEvent<CanPlayThroughEvent>(type, date), PlayerEvent<CanPlayThroughEvent>

class ProgressEvent2(type: EventType<ProgressEvent2>, date: Date, val currentTime: Double) :
    BaseEvent<ProgressEvent2>(type, date), PlayerEvent<ProgressEvent2>

class DurationChangeEvent2(type: EventType<DurationChangeEvent>, date: Date, val duration: Double) :
    BaseEvent<DurationChangeEvent>(type, date), DurationChangeEvent

class MediaEncryptedEvent(
    type: EventType<MediaEncryptedEvent>,
    date: Date,
    val currentTime: Double,
    val initDataType: String?,
    val initData: String?,
) : BaseEvent<MediaEncryptedEvent>(type, date), PlayerEvent<MediaEncryptedEvent>

class NoSupportedRepresentationFoundEvent(type: EventType<NoSupportedRepresentationFoundEvent>, date: Date) :
    BaseEvent<NoSupportedRepresentationFoundEvent>(type, date), PlayerEvent<NoSupportedRepresentationFoundEvent>

class SegmentNotFoundEvent(
    type: EventType<SegmentNotFoundEvent>,
    date: Date,
    val position: Double,
    val url: String?,
    val segmentNotFoundCount: Int,
) : BaseEvent<SegmentNotFoundEvent>(type, date), PlayerEvent<SegmentNotFoundEvent>

class ContentProtectionErrorEvent(
    type: EventType<ContentProtectionErrorEvent>,
    date: Date,
    val error: ContentProtectionException,
) : BaseEvent<ContentProtectionErrorEvent>(type, date), PlayerEvent<ContentProtectionErrorEvent>

class ContentProtectionSuccessEvent(type: EventType<ContentProtectionSuccessEvent>, date: Date, val message: String) :
    BaseEvent<ContentProtectionSuccessEvent>(type, date), PlayerEvent<ContentProtectionSuccessEvent>

class SourceChangeEvent2(date: Date, val source: SourceDescription?) :
    BaseEvent<SourceChangeEvent>(PlayerEventTypes.SOURCECHANGE, date), SourceChangeEvent

class PlayEvent2(date: Date, val currentTime: Double) :
    BaseEvent<PlayEvent>(PlayerEventTypes.PLAY, date), PlayEvent

class PlayingEvent2(date: Date, val currentTime: Double) :
    BaseEvent<PlayingEvent>(PlayerEventTypes.PLAYING, date), PlayingEvent

class PauseEvent2(date: Date, val currentTime: Double) :
    BaseEvent<PauseEvent2>(PlayerEventTypes.PAUSE, date), PlayerEvent<PauseEvent2>

class BufferingStartEvent(date: Date, val currentTime: Double) :
    BaseEvent<BufferingStartEvent>(PlayerEventTypes.WAITING, date), PlayerEvent<BufferingStartEvent>

class SeekingEvent(date: Date, val currentTime: Double) :
    BaseEvent<SeekingEvent>(PlayerEventTypes.SEEKING, date), PlayerEvent<SeekingEvent>

class SeekedEvent2(date: Date, val currentTime: Double) :
    BaseEvent<SeekedEvent>(PlayerEventTypes.SEEKED, date), SeekedEvent

class TimeUpdateEvent2(date: Date, private val currentTime: Double, val currentProgramDateTime: Date?) :
    BaseEvent<TimeUpdateEvent>(PlayerEventTypes.TIMEUPDATE, date), TimeUpdateEvent {
    override fun getCurrentTime() = currentTime
}

class EndedEvent2(date: Date, val currentTime: Double) :
    BaseEvent<EndedEvent>(PlayerEventTypes.ENDED, date), EndedEvent

class PlaybackRateChangeEvent(date: Date, val currentTime: Double, val playbackRate: Double) :
    BaseEvent<PlaybackRateChangeEvent>(PlayerEventTypes.RATECHANGE, date), PlayerEvent<PlaybackRateChangeEvent>

class VolumeChangeEvent(date: Date, val currentTime: Double, val volume: Double) :
    BaseEvent<VolumeChangeEvent>(PlayerEventTypes.VOLUMECHANGE, date), PlayerEvent<VolumeChangeEvent>

class ReadyStateChangeEvent(date: Date, val currentTime: Double, val readyState: ReadyState) :
    BaseEvent<ReadyStateChangeEvent>(PlayerEventTypes.READYSTATECHANGE, date), PlayerEvent<ReadyStateChangeEvent>

class ResizeEvent(date: Date, val currentTime: Double, val width: Int, val height: Int) :
    BaseEvent<ResizeEvent>(PlayerEventTypes.RESIZE, date), PlayerEvent<ResizeEvent>

class ErrorEvent2(date: Date, private val exception: ValsaFenException) :
    BaseEvent<ErrorEvent>(PlayerEventTypes.ERROR, date), ErrorEvent {
    override fun getErrorObject() = exception
}
