/*
 * A quality dispatches its own quality events; it has both a string id and a numeric uid.
 */
package com.valsafen.android.api.player.track.mediatrack.quality;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent;

/**
 * A quality (representation) of a media track.
 */
public interface Quality extends EventDispatcher<QualityEvent<?>> {
    String getId();

    int getUid();

    String getName();

    /**
     * Bandwidth is a long, so it is not limited to the int range.
     */
    long getBandwidth();

    String getCodecs();
}
