/*
 * Builds the event that marks an ad beginning, fixing its type to AD_BEGIN and handing date and ad
 * to the shared base.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdBeginEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdBeginEventImpl extends SingleAdEventBase<AdBeginEvent> implements AdBeginEvent {

    public AdBeginEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.AD_BEGIN, date, ad);
    }
}
