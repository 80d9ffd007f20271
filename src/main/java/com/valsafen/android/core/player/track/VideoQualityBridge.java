/*
 * A video quality of the core with its size, frame rate and first frame; its listener hears its
 * updates.
 */
package com.valsafen.android.core.player.track;

public interface VideoQualityBridge extends QualityBridge {

    double getFirstFrame();

    double getFrameRate();

    int getHeight();

    int getWidth();

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {

        void onUpdateQualityEvent(VideoQualityBridge qualityBridge);
    }
}
