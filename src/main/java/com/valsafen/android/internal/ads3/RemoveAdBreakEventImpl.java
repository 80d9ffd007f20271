/*
 * Builds the event announcing a removed ad break, typed REMOVE_AD_BREAK; the break is kept by
 * AdBreakEventBase and returned by getAdBreak.
 */
package com.valsafen.android.internal.ads3;

import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.event.ads.AdsEventTypes;
import com.valsafen.android.api.event.ads.RemoveAdBreakEvent;

import java.util.Date;

public class RemoveAdBreakEventImpl extends AdBreakEventBase<RemoveAdBreakEvent> implements RemoveAdBreakEvent {

    public RemoveAdBreakEventImpl(Date date, AdBreak adBreak) {
        super(AdsEventTypes.REMOVE_AD_BREAK, date, adBreak);
    }
}
