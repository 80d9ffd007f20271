/*
 * Builds the event for an ad reaching its third quartile, typed AD_THIRD_QUARTILE, with date and
 * ad handed to SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdThirdQuartileEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdThirdQuartileEventImpl extends SingleAdEventBase<AdThirdQuartileEvent> implements AdThirdQuartileEvent {

    public AdThirdQuartileEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_THIRD_QUARTILE, date, ad);
    }
}
