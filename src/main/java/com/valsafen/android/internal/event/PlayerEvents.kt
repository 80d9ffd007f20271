/*
 * Defines the immutable event objects that the content players dispatch, each a BaseEvent built
 * from an event type and a date plus the values it reports. The classes follow two patterns.
 * Classes that take an EventType constructor argument leave the choice of type to the caller, and
 * nothing checks that type against the class. The remaining classes fix their type to a
 * PlayerEventTypes constant. Classes ending in Impl are typed by an API interface such as
 * SourceChangeEvent rather than by themselves, so they reach listeners under that public type.
 * None of the reported values are validated or copied.
 */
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

/**
 * Reports currentTime as given; LoadedDataEvent, CanPlayEvent, CanPlayThroughEvent and
 * ProgressEvent below have the same shape and differ only by class and type.
 */
class LoadedMetadataEvent(type: EventType<LoadedMetadataEvent>, date: Date, val currentTime: Double) :
    BaseEvent<LoadedMetadataEvent>(type, date), PlayerEvent<LoadedMetadataEvent>

class LoadedDataEvent(type: EventType<LoadedDataEvent>, date: Date, val currentTime: Double) :
    BaseEvent<LoadedDataEvent>(type, date), PlayerEvent<LoadedDataEvent>

class CanPlayEvent(type: EventType<CanPlayEvent>, date: Date, val currentTime: Double) :
    BaseEvent<CanPlayEvent>(type, date), PlayerEvent<CanPlayEvent>

class CanPlayThroughEvent(type: EventType<CanPlayThroughEvent>, date: Date, val currentTime: Double) :
    BaseEvent<CanPlayThroughEvent>(type, date), PlayerEvent<CanPlayThroughEvent>

class ProgressEvent(type: EventType<ProgressEvent>, date: Date, val currentTime: Double) :
    BaseEvent<ProgressEvent>(type, date), PlayerEvent<ProgressEvent>

/**
 * Because the generic argument is the DurationChangeEvent interface, a listener for that API type
 * receives this object; duration is any Double, with no range check.
 */
class DurationChangeEventImpl(type: EventType<DurationChangeEvent>, date: Date, val duration: Double) :
    BaseEvent<DurationChangeEvent>(type, date), DurationChangeEvent

/**
 * Both initialization fields may be null and are kept as the strings passed in.
 */
class MediaEncryptedEvent(
    type: EventType<MediaEncryptedEvent>,
    date: Date,
    val currentTime: Double,
    val initDataType: String?,
    val initData: String?,
) : BaseEvent<MediaEncryptedEvent>(type, date), PlayerEvent<MediaEncryptedEvent>

class NoSupportedRepresentationFoundEvent(type: EventType<NoSupportedRepresentationFoundEvent>, date: Date) :
    BaseEvent<NoSupportedRepresentationFoundEvent>(type, date), PlayerEvent<NoSupportedRepresentationFoundEvent>

/**
 * Holds the playback position, the segment URL (nullable) and the count passed by the caller, all
 * unchecked.
 */
class SegmentNotFoundEvent(
    type: EventType<SegmentNotFoundEvent>,
    date: Date,
    val position: Double,
    val url: String?,
    val segmentNotFoundCount: Int,
) : BaseEvent<SegmentNotFoundEvent>(type, date), PlayerEvent<SegmentNotFoundEvent>

/**
 * Carries the protection failure itself, so a listener reads the exception rather than a message.
 */
class ContentProtectionErrorEvent(
    type: EventType<ContentProtectionErrorEvent>,
    date: Date,
    val error: ContentProtectionException,
) : BaseEvent<ContentProtectionErrorEvent>(type, date), PlayerEvent<ContentProtectionErrorEvent>

class ContentProtectionSuccessEvent(type: EventType<ContentProtectionSuccessEvent>, date: Date, val message: String) :
    BaseEvent<ContentProtectionSuccessEvent>(type, date), PlayerEvent<ContentProtectionSuccessEvent>

/**
 * The type is always SOURCECHANGE; source may be null.
 */
class SourceChangeEventImpl(date: Date, val source: SourceDescription?) :
    BaseEvent<SourceChangeEvent>(PlayerEventTypes.SOURCECHANGE, date), SourceChangeEvent

class PlayEventImpl(date: Date, val currentTime: Double) :
    BaseEvent<PlayEvent>(PlayerEventTypes.PLAY, date), PlayEvent

class PlayingEventImpl(date: Date, val currentTime: Double) :
    BaseEvent<PlayingEvent>(PlayerEventTypes.PLAYING, date), PlayingEvent

class PauseEvent(date: Date, val currentTime: Double) :
    BaseEvent<PauseEvent>(PlayerEventTypes.PAUSE, date), PlayerEvent<PauseEvent>

/**
 * Dispatched under the WAITING type, so listeners must register for WAITING to receive it,
 * whatever the class name suggests.
 */
class BufferingStartEvent(date: Date, val currentTime: Double) :
    BaseEvent<BufferingStartEvent>(PlayerEventTypes.WAITING, date), PlayerEvent<BufferingStartEvent>

class SeekingEvent(date: Date, val currentTime: Double) :
    BaseEvent<SeekingEvent>(PlayerEventTypes.SEEKING, date), PlayerEvent<SeekingEvent>

class SeekedEventImpl(date: Date, val currentTime: Double) :
    BaseEvent<SeekedEvent>(PlayerEventTypes.SEEKED, date), SeekedEvent

/**
 * Unlike the other classes, currentTime is private here and reachable only through the
 * getCurrentTime override; currentProgramDateTime may be null.
 */
class TimeUpdateEventImpl(date: Date, private val currentTime: Double, val currentProgramDateTime: Date?) :
    BaseEvent<TimeUpdateEvent>(PlayerEventTypes.TIMEUPDATE, date), TimeUpdateEvent {
    override fun getCurrentTime() = currentTime
}

class EndedEventImpl(date: Date, val currentTime: Double) :
    BaseEvent<EndedEvent>(PlayerEventTypes.ENDED, date), EndedEvent

/**
 * Each of this and the next three classes reports the position together with the new value;
 * PlaybackRateChangeEvent, for instance, carries both currentTime and playbackRate.
 */
class PlaybackRateChangeEvent(date: Date, val currentTime: Double, val playbackRate: Double) :
    BaseEvent<PlaybackRateChangeEvent>(PlayerEventTypes.RATECHANGE, date), PlayerEvent<PlaybackRateChangeEvent>

class VolumeChangeEvent(date: Date, val currentTime: Double, val volume: Double) :
    BaseEvent<VolumeChangeEvent>(PlayerEventTypes.VOLUMECHANGE, date), PlayerEvent<VolumeChangeEvent>

class ReadyStateChangeEvent(date: Date, val currentTime: Double, val readyState: ReadyState) :
    BaseEvent<ReadyStateChangeEvent>(PlayerEventTypes.READYSTATECHANGE, date), PlayerEvent<ReadyStateChangeEvent>

class ResizeEvent(date: Date, val currentTime: Double, val width: Int, val height: Int) :
    BaseEvent<ResizeEvent>(PlayerEventTypes.RESIZE, date), PlayerEvent<ResizeEvent>

/**
 * The exception stays private and is exposed only as the ErrorEvent error object.
 */
class ErrorEventImpl(date: Date, private val exception: ValsaFenException) :
    BaseEvent<ErrorEvent>(PlayerEventTypes.ERROR, date), ErrorEvent {
    override fun getErrorObject() = exception
}
