/*
 * Base for events about a whole ad break rather than a single ad: it stores the break given to its
 * constructor alongside the type and date held by AdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.ads.AdBreakEvent;

import java.util.Date;

public class AdBreakEventBase<E extends AdBreakEvent<E>> extends AdEventBase<E> implements AdBreakEvent<E> {

    private final AdBreak adBreak;

    public AdBreakEventBase(EventType<E> type, Date date, AdBreak adBreak) {
        super(type, date);
        this.adBreak = adBreak;
    }

    @Override
    public AdBreak getAdBreak() {
        return adBreak;
    }
}
