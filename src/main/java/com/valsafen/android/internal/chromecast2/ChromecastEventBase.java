/*
 * Abstract base that gives Chromecast events the shared BaseEvent behaviour while typing them as
 * ChromecastEvent, with E naming the concrete event type.
 */
package com.valsafen.android.internal.chromecast2;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.chromecast.ChromecastEvent;
import com.valsafen.android.internal.dispatch.BaseEvent;

import java.util.Date;

public abstract class ChromecastEventBase<E extends ChromecastEvent<E>>
        extends BaseEvent<E>
        implements ChromecastEvent<E> {

    /**
     * Passes the event type and timestamp unchanged to BaseEvent.
     */
    public ChromecastEventBase(EventType<E> type, Date timestamp) {
        super(type, timestamp);
    }

}
