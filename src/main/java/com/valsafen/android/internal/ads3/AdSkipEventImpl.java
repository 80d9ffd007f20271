/*
 * Builds the event for an ad being skipped, typed AD_SKIP, with date and ad handed to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdSkipEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdSkipEventImpl extends SingleAdEventBase<AdSkipEvent> implements AdSkipEvent {

    public AdSkipEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_SKIP, date, ad);
    }
}
