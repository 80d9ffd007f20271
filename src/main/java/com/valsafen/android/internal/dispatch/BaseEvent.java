/*
 * Holds the two values every event carries, its type and its date, both fixed at construction and
 * returned unchanged by the getters.
 */
package com.valsafen.android.internal.dispatch;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

public class BaseEvent<E extends Event> implements Event<E> {

    /**
     * Prints only type and date, so subclass fields such as the ad or the error text do not
     * appear.
     */
    @Override
    public String toString() {
        return "Event{" +
                "type=" + type +
                ", date=" + date +
                '}';
    }

    private final EventType<E> type;

    private final Date date;

    public BaseEvent(EventType<E> type, Date date) {
        this.type = type;
        this.date = date;
    }

    @Override
    public EventType<E> getType() {
        return type;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
