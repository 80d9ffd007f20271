/*
 * Describes a text track and its cues through string attributes such as kind, mode and language,
 * plus an int ready state and uid. The listener given to setEventsListener receives cue add,
 * remove, update, enter and exit events, along with track and cue change notices.
 */
package com.valsafen.android.core.player.track.texttrack;

import java.util.List;

public interface TextTrackBridge {

    List<TextTrackCueBridge> getActiveCues();

    List<TextTrackCueBridge> getCues();

    String getId();

    String getInBandMetadataTrackDispatchType();

    String getKind();

    String getLabel();

    String getLanguage();

    String getMode();

    int getReadyState();

    String getSource();

    String getType();

    int getUid();

    boolean isForced();

    void setEventsListener(EventsListener eventsListener);

    void setMode(String mode);

    interface EventsListener {

        void onAddCue(TextTrackCueBridge cue);

        void onChange();

        void onCueChange();

        void onEnterCue(TextTrackCueBridge cue);

        void onExitCue(TextTrackCueBridge cue);

        void onRemoveCue(TextTrackCueBridge cue);

        void onUpdateCue(TextTrackCueBridge cue);
    }
}
