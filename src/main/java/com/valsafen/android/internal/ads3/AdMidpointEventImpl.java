/*
 * Builds the event for an ad reaching its midpoint, typed AD_MIDPOINT, with date and ad handed to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdMidpointEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdMidpointEventImpl extends SingleAdEventBase<AdMidpointEvent> implements AdMidpointEvent {

    public AdMidpointEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_MIDPOINT, date, ad);
    }
}
