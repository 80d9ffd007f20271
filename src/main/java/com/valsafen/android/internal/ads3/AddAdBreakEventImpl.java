/*
 * Builds the event announcing an added ad break, typed ADD_AD_BREAK; the break itself is kept by
 * AdBreakEventBase for getAdBreak.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.event.ads.AddAdBreakEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

public class AddAdBreakEventImpl extends AdBreakEventBase<AddAdBreakEvent> implements AddAdBreakEvent {

    public AddAdBreakEventImpl(Date date, AdBreak adBreak) {
        super(AdsEventTypes.ADD_AD_BREAK, date, adBreak);
    }
}
