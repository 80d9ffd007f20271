/*
 * Builds the event that marks an ad ending, with its type fixed to AD_END and date and ad passed
 * to SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdEndEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdEndEventImpl extends SingleAdEventBase<AdEndEvent> implements AdEndEvent {

    public AdEndEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_END, date, ad);
    }
}
