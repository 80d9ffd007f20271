/*
 * Common base for the ad and ad-break events; it only forwards type and date to BaseEvent and
 * binds the type parameter to AdEvent.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.ads.AdEvent;
import com.valsafen.android.internal.dispatch.BaseEvent;

import java.util.Date;

public abstract class AdEventBase<E extends AdEvent<E>> extends BaseEvent<E> implements AdEvent<E> {

    public AdEventBase(EventType<E> type, Date date) {
        super(type, date);
    }
}
