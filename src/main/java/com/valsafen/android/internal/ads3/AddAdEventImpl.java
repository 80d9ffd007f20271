/*
 * Builds the event announcing an added ad, typed ADD_AD, with date and ad handed to
 * SingleAdEventBase.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AddAdEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AddAdEventImpl extends SingleAdEventBase<AddAdEvent> implements AddAdEvent {

    public AddAdEventImpl(Date date, Ad ad) {
        super(AdsEventTypes.ADD_AD, date, ad);
    }
}
