package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.event.ads.AdsEventTypes;

import java.util.Date;

/**
 * An ads event of type AD_BREAK_END for an ad break; the type is fixed and passed to the base
 * class with the date and break.
 */
public class AdBreakEndEvent extends AdBreakEventBase<AdBreakEndEvent> {

    public AdBreakEndEvent(Date date, AdBreak adBreak) {
        super(AdsEventTypes.AD_BREAK_END, date, adBreak);
    }
}
