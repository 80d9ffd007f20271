/*
 * Builds the event for a click on an ad, fixing its type to AD_CLICKED and passing date and ad to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdClickedEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdClickedEventImpl extends SingleAdEventBase<AdClickedEvent> implements AdClickedEvent {

    public AdClickedEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_CLICKED, date, ad);
    }
}
