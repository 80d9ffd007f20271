/*
 * The core's text tracks, read by index below getLength(); its listener hears each track that is
 * added or removed.
 */
package com.valsafen.android.core.player.track.texttrack;

public interface TextTrackListBridge {

    int getLength();

    TextTrackBridge getItem(int index);

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {

        void onAddTrack(TextTrackBridge textTrackBridge);

        void onRemoveTrack(TextTrackBridge textTrackBridge);
    }
}
