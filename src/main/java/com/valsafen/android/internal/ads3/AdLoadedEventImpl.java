/*
 * Builds the event for an ad having loaded, typed AD_LOADED, with date and ad handed to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdLoadedEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdLoadedEventImpl extends SingleAdEventBase<AdLoadedEvent> implements AdLoadedEvent {

    public AdLoadedEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_LOADED, date, ad);
    }

}
