/*
 * Couples an audio or video track to qualities of one subtype Q.
 */
package com.valsafen.android.api.player.track.mediatrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;

import java.util.List;

/**
 * An audio or video track with its qualities.
 */
public interface MediaTrack<Q extends Quality> extends Track {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Returns the same Q as the lists and setters, so a video track's methods take and give
     * VideoQuality throughout.
     */
    Q getActiveQuality();

    QualityList<Q> getQualities();

    QualityList<Q> getTargetQualities();

    /**
     * Several targets are set through a list, a single one through setTargetQuality.
     */
    void setTargetQualities(List<Q> targetQualities);

    Q getTargetQuality();

    void setTargetQuality(Q quality);
}
