/*
 * An event of the chromecast family that carries the CastError it reports; the type and timestamp
 * go to ChromecastEventBase, and getError returns the error as given.
 */
package com.valsafen.android.internal.chromecast2;

import com.valsafen.android.api.cast.chromecast.CastError;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

public class ErrorEvent extends ChromecastEventBase<ErrorEvent> {

    private final CastError error;

    public ErrorEvent(EventType<ErrorEvent> type, Date timestamp, CastError error) {
        super(type, timestamp);
        this.error = error;
    }

    public CastError getError() {
        return error;
    }
}
