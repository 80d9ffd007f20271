/*
 * Carries a media pipeline error code and message as an event whose type is the shared ERROR
 * constant, so listeners added for that type receive it.
 */
package com.valsafen.mediacodec.event;

import com.valsafen.android.api.error.ErrorCode;

/**
 * An error of the media pipeline: its code and message.
 */
public final class ErrorEvent implements Event {
    private final ErrorCode code;
    private final String message;

    public ErrorEvent(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public EventType<ErrorEvent> getType() {
        return MediaControllerEventTypes.ERROR;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
