/*
 * Declares what the player's core calls on a native media pipeline, plus the event listening
 * inherited from EventDispatcher. Buffers are made from a list of MIME types through
 * initialiseMediaBuffer, and playback is driven by play, pause, seek, volume and rate. State is
 * read back as the current time, duration, ready state, played ranges, end-of-stream flags and
 * video size, and DRM goes through its own controller.
 */
package com.valsafen.mediacodec.bridge;

import android.view.Surface;

import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.metrics.MediaMetrics;

/**
 * The native media pipeline as the player's core drives it: buffers per track, clock, playback and its state.
 * Times are in seconds.
 */
public interface MediaController extends EventDispatcher {
    boolean getMuted();

    void setMuted(boolean on);

    double getVolume();

    void setVolume(double level);

    void play();

    void pause();

    boolean isSeeking();

    void seek(double time, int callbackId);

    double getCurrentTime();

    void setPaused(boolean paused);

    MediaBuffer[] initialiseMediaBuffer(String[] mimeTypes);

    void destroy();

    double getPlaybackRate();

    void setPlaybackRate(double rate);

    double getDuration();

    void setDuration(double duration);

    MediaMetrics getMetrics();

    void resetMetrics();

    Surface getSurface();

    void setSurface(Surface surface);

    int getReadyState();

    TimeRanges getPlayed();

    boolean isVideoEndOfStream();

    boolean isAudioEndOfStream();

    int getWidth();

    int getHeight();

    DrmController getDrmController();

    void setStartPlaybackLatencyMillisec(long millisec);
}
