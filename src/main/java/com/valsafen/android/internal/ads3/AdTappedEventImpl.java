/*
 * Builds the event for a tap on an ad, typed AD_TAPPED, with date and ad handed to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdTappedEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdTappedEventImpl extends SingleAdEventBase<AdTappedEvent> implements AdTappedEvent {

    public AdTappedEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_TAPPED, date, ad);
    }
}
