package com.valsafen.android.core.player.track.texttrack;

public interface DateRangeCueBridge extends TextTrackCueBridge {

    String getAttributeClass();

    /** The custom (X-) attributes as a JSON object. */
    String getCustomAttributes();

    Double getDuration();

    /** Epoch milliseconds, null when absent. */
    Long getEndDate();

    Double getPlannedDuration();

    String getScte35Cmd();

    String getScte35In();

    String getScte35Out();

    /** Epoch milliseconds. */
    Long getStartDate();

    boolean isEndOnNext();
}
