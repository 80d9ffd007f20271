/*
 * Collects the player's event types as constants, one for each event, in alphabetical order of
 * their names. Each is an anonymous EventType subclass, so its generic argument, the event
 * interface, stays readable at run time. Eight of these interfaces come from this package and the
 * others from the internal event package. Many constant names are the HTML media element's event
 * names in capitals, even where the event class is named otherwise.
 */
package com.valsafen.android.api.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.BufferingStartEvent;
import com.valsafen.android.internal.event.CanPlayEvent;
import com.valsafen.android.internal.event.CanPlayThroughEvent;
import com.valsafen.android.internal.event.ContentProtectionErrorEvent;
import com.valsafen.android.internal.event.ContentProtectionSuccessEvent;
import com.valsafen.android.internal.event.LoadStartEvent;
import com.valsafen.android.internal.event.LoadedDataEvent;
import com.valsafen.android.internal.event.LoadedMetadataEvent;
import com.valsafen.android.internal.event.MediaEncryptedEvent;
import com.valsafen.android.internal.event.NoSupportedRepresentationFoundEvent;
import com.valsafen.android.internal.event.PauseEvent;
import com.valsafen.android.internal.event.PlaybackRateChangeEvent;
import com.valsafen.android.internal.event.ProgressEvent;
import com.valsafen.android.internal.event.ReadyStateChangeEvent;
import com.valsafen.android.internal.event.ResizeEvent;
import com.valsafen.android.internal.event.SeekingEvent;
import com.valsafen.android.internal.event.SegmentNotFoundEvent;
import com.valsafen.android.internal.event.VolumeChangeEvent;

/**
 * The types of the player's events.
 */
public final class PlayerEventTypes {
    public static final EventType<CanPlayEvent> CANPLAY = new EventType<CanPlayEvent>() {};
    public static final EventType<CanPlayThroughEvent> CANPLAYTHROUGH = new EventType<CanPlayThroughEvent>() {};
    public static final EventType<ContentProtectionErrorEvent> CONTENTPROTECTIONERROR = new EventType<ContentProtectionErrorEvent>() {};
    public static final EventType<ContentProtectionSuccessEvent> CONTENTPROTECTIONSUCCESS = new EventType<ContentProtectionSuccessEvent>() {};
    public static final EventType<DurationChangeEvent> DURATIONCHANGE = new EventType<DurationChangeEvent>() {};
    /**
     * ENCRYPTED keeps the web event name, while its event class is MediaEncryptedEvent from the
     * internal package.
     */
    public static final EventType<MediaEncryptedEvent> ENCRYPTED = new EventType<MediaEncryptedEvent>() {};
    public static final EventType<EndedEvent> ENDED = new EventType<EndedEvent>() {};
    /**
     * This ERROR carries this package's ErrorEvent, whose getErrorObject gives a
     * ValsaFenException. It is not the Chromecast ErrorEvent of the same simple name.
     */
    public static final EventType<ErrorEvent> ERROR = new EventType<ErrorEvent>() {};
    public static final EventType<LoadedDataEvent> LOADEDDATA = new EventType<LoadedDataEvent>() {};
    public static final EventType<LoadedMetadataEvent> LOADEDMETADATA = new EventType<LoadedMetadataEvent>() {};
    public static final EventType<LoadStartEvent> LOADSTART = new EventType<LoadStartEvent>() {};
    public static final EventType<NoSupportedRepresentationFoundEvent> NOSUPPORTEDREPRESENTATIONFOUND = new EventType<NoSupportedRepresentationFoundEvent>() {};
    public static final EventType<PauseEvent> PAUSE = new EventType<PauseEvent>() {};
    /**
     * PLAY marks the request to start or resume. PLAYING below marks playback actually starting or
     * resuming.
     */
    public static final EventType<PlayEvent> PLAY = new EventType<PlayEvent>() {};
    public static final EventType<PlayingEvent> PLAYING = new EventType<PlayingEvent>() {};
    public static final EventType<ProgressEvent> PROGRESS = new EventType<ProgressEvent>() {};
    /**
     * RATECHANGE carries a PlaybackRateChangeEvent, so the constant name and the class name
     * differ.
     */
    public static final EventType<PlaybackRateChangeEvent> RATECHANGE = new EventType<PlaybackRateChangeEvent>() {};
    public static final EventType<ReadyStateChangeEvent> READYSTATECHANGE = new EventType<ReadyStateChangeEvent>() {};
    public static final EventType<ResizeEvent> RESIZE = new EventType<ResizeEvent>() {};
    /**
     * SEEKED ends a seek that SEEKING began, so a listener tracking seeks needs both.
     */
    public static final EventType<SeekedEvent> SEEKED = new EventType<SeekedEvent>() {};
    public static final EventType<SeekingEvent> SEEKING = new EventType<SeekingEvent>() {};
    public static final EventType<SegmentNotFoundEvent> SEGMENTNOTFOUND = new EventType<SegmentNotFoundEvent>() {};
    public static final EventType<SourceChangeEvent> SOURCECHANGE = new EventType<SourceChangeEvent>() {};
    /**
     * TIMEUPDATE events give the new position in seconds through getCurrentTime.
     */
    public static final EventType<TimeUpdateEvent> TIMEUPDATE = new EventType<TimeUpdateEvent>() {};
    public static final EventType<VolumeChangeEvent> VOLUMECHANGE = new EventType<VolumeChangeEvent>() {};
    /**
     * WAITING has the web event's name but carries a BufferingStartEvent.
     */
    public static final EventType<BufferingStartEvent> WAITING = new EventType<BufferingStartEvent>() {};

    /**
     * The constructor is private, so the class only holds constants and is never instantiated.
     */
    private PlayerEventTypes() {
    }
}
