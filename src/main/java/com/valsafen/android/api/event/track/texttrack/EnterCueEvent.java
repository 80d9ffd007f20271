package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * A cue of the text track became active.
 */
public interface EnterCueEvent extends TrackEvent<EnterCueEvent> {
    TextTrackCue getCue();
}
