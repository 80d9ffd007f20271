package com.valsafen.android.api.player.track;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.track.TrackEvent;

/**
 * A track of the media: text, audio or video. It dispatches its own events.
 */
public interface Track extends EventDispatcher<TrackEvent<?>> {
    String getId();

    int getUid();

    String getLabel();

    String getLanguage();

    String getKind();
}
