/*
 * An audio quality of the core with its sampling-rate bounds; the listener set on it hears its
 * update events.
 */
package com.valsafen.android.core.player.track;

public interface AudioQualityBridge extends QualityBridge {

    int getMaxAudioSamplingRate();

    int getMinAudioSamplingRate();

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {

        void onUpdateQualityEvent(AudioQualityBridge qualityBridge);
    }
}
