/*
 * Base for events about a single ad: it keeps the ad passed to its constructor and returns it from
 * getAd, while type and date live in BaseEvent.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.ads.AdEvent;
import com.valsafen.android.api.event.ads.SingleAdEvent;

import java.util.Date;

public class SingleAdEventBase<E extends AdEvent<E>> extends AdEventBase<E> implements SingleAdEvent<E> {

    private final Ad ad;

    public SingleAdEventBase(EventType<E> type, Date date, Ad ad) {
        super(type, date);
        this.ad = ad;
    }

    @Override
    public Ad getAd() {
        return ad;
    }
}
