/*
 * Holds the shared event type instances; dispatchers and listeners must use these same objects,
 * because types match by identity. The generic parameter fixes which event class each type
 * carries.
 */
package com.valsafen.mediacodec.event;

/**
 * The events a media controller dispatches to the player's core.
 */
public final class MediaControllerEventTypes {
    /**
     * Types that carry EmptyEvent are dispatched by type alone through dispatchEvent(EventType).
     */
    public static final EventType<EmptyEvent> ENABLEVIDEO = new EventType<>("enablevideo");
    public static final EventType<EmptyEvent> DISABLEVIDEO = new EventType<>("disablevideo");
    public static final EventType<EmptyEvent> MARKENDVIDEO = new EventType<>("markendvideo");
    public static final EventType<EmptyEvent> MARKENDAUDIO = new EventType<>("markendaudio");
    public static final EventType<EmptyEvent> VIDEOFORMAT = new EventType<>("videoformat");
    public static final EventType<EmptyEvent> AUDIOFORMAT = new EventType<>("audioformat");
    public static final EventType<EmptyEvent> ENDED = new EventType<>("ended");
    /**
     * Events with data have their own classes, whose getType returns these constants.
     */
    public static final EventType<ErrorEvent> ERROR = new EventType<>("error");
    public static final EventType<ProgressEvent> PROGRESS = new EventType<>("progress");
    public static final EventType<DrmRequestEvent> DRMREQUEST = new EventType<>("drmrequest");
    public static final EventType<DrmOfflineSessionEvent> DRMOFFLINESESSION = new EventType<>("drmofflinesession");

    private MediaControllerEventTypes() {
    }
}
