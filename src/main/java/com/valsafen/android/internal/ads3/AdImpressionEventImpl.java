/*
 * Builds the event recording an ad impression, fixing the type to AD_IMPRESSION and passing date
 * and ad to SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdImpressionEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdImpressionEventImpl extends SingleAdEventBase<AdImpressionEvent> implements AdImpressionEvent {

    public AdImpressionEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_IMPRESSION, date, ad);
    }
}
