/*
 * A text track exposes its mode, ready state and format as enums.
 */
package com.valsafen.android.api.player.track.texttrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList;

/**
 * A text track: subtitles, captions or metadata, with its cues.
 */
public interface TextTrack extends Track {
    String getInBandMetadataTrackDispatchType();

    TextTrackMode getMode();

    /**
     * An unknown web name maps to DISABLED via TextTrackMode.from.
     */
    void setMode(TextTrackMode mode);

    TextTrackReadyState getReadyState();

    TextTrackType getType();

    /**
     * The full cue list and the active cue list share the same list type.
     */
    TextTrackCueList getCues();

    TextTrackCueList getActiveCues();

    String getSource();

    boolean isForced();
}
