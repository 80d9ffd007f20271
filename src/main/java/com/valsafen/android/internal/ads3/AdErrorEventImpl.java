/*
 * Builds the error event for one ad: the type is fixed to AD_ERROR, the date and ad go to
 * SingleAdEventBase, and the error text is kept for getError.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdErrorEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AdErrorEventImpl extends SingleAdEventBase<AdErrorEvent> implements AdErrorEvent {

    private final String error;

    public AdErrorEventImpl(Date date, Ad ad, String error) {
        super(AdsEventTypes.AD_ERROR, date, ad);
        this.error = error;
    }

    @Override
    public String getError() {
        return error;
    }
}
