/*
 * A text track cue of the core: its content, id, uid and start and end times, both of which can be
 * set. Its listener hears the cue's enter, exit and update events.
 */
package com.valsafen.android.core.player.track.texttrack;

public interface TextTrackCueBridge {

    String getContent();

    double getEndTime();

    String getId();

    double getStartTime();

    long getUid();

    void setEndTime(double endTime);

    void setEventsListener(EventsListener eventsListener);

    void setStartTime(double startTime);

    interface EventsListener {

        void onEnterEvent(TextTrackCueBridge textTrackCue);

        void onExitEvent(TextTrackCueBridge textTrackCue);

        void onUpdateEvent(TextTrackCueBridge textTrackCue);
    }
}
