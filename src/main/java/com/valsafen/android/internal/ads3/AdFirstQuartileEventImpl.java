/*
 * Builds the event for an ad reaching its first quartile, typed AD_FIRST_QUARTILE, with date and
 * ad handed to SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdFirstQuartileEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdFirstQuartileEventImpl extends SingleAdEventBase<AdFirstQuartileEvent> implements AdFirstQuartileEvent {

    public AdFirstQuartileEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_FIRST_QUARTILE, date, ad);
    }
}
