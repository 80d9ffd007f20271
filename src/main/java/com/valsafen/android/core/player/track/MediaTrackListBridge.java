/*
 * A track list of the core, read by index from 0 to getLength() minus one. Its listener hears
 * tracks added, removed and changed.
 */
package com.valsafen.android.core.player.track;

public interface MediaTrackListBridge {

    int getLength();

    MediaTrackBridge getItem(int index);

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {

        void onAddTrack(MediaTrackBridge mediaTrackBridge);

        void onRemoveTrack(MediaTrackBridge mediaTrackBridge);

        void onTrackListChange(MediaTrackBridge mediaTrackBridge);
    }
}
