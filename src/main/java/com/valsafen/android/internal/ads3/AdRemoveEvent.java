package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

/**
 * A REMOVE_AD ads event for one ad, whose type is fixed and passed up with the date and ad.
 */
public class AdRemoveEvent extends SingleAdEventBase<AdRemoveEvent> {

    public AdRemoveEvent(Date date, Ad ad) {
        super(AdsEventTypes.REMOVE_AD, date, ad);
    }
}
