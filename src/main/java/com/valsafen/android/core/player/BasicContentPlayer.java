/*
 * Declares the playback contract: loading a source, ready state and errors, seeking, play and
 * pause, rate, volume and mute, played, buffered and seekable ranges, preload mode, the HESP, ABR,
 * metrics and latency sub-APIs, the output Surface, program date time, and video size.
 */
package com.valsafen.android.core.player;

import android.view.Surface;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.util.ResultCallback;

import java.util.Date;

public interface BasicContentPlayer {

    /**
     * destroy, setSource and reset take a ResultCallback<Void>, so their outcome goes to that
     * callback, with no value, instead of being returned.
     */
    void destroy(ResultCallback<Void> resultCallback);

    void setSource(final SourceDescription sourceDescription, final ValsaFenConfig config, final ResultCallback<Void> resultCallback);

    SourceDescription getSource();

    ReadyState getReadyState();

    String getError();

    boolean isSeeking();

    void setCurrentTime(double newValue);

    double getCurrentTime();

    double getDuration();

    boolean isPaused();

    boolean isEnded();

    void play();

    void pause();

    void reset(ResultCallback<Void> resultCallback);

    void setAspectRatio(AspectRatio newValue);

    double getPlaybackRate();

    void setPlaybackRate(double rate);

    double getVolume();

    void setVolume(double newValue);

    boolean isMuted();

    void setMuted(boolean newValue);

    /**
     * Fully qualified because com.valsafen.android.core.player also has its own TimeRanges type,
     * which CoreContentPlayer returns from its bridge getters.
     */
    com.valsafen.android.api.timerange.TimeRanges getPlayed();

    com.valsafen.android.api.timerange.TimeRanges getBuffered();

    com.valsafen.android.api.timerange.TimeRanges getSeekable();

    PreloadType getPreload();

    void setPreload(PreloadType newValue);

    HespApi getHespApi();

    Abr getAbr();

    Metrics getMetrics();

    LatencyManager getLatencyManager();

    void setSurface(Surface surface);

    Surface getSurface();

    /**
     * Program date time is exchanged as java.util.Date here; CoreContentPlayer adds
     * epoch-millisecond versions.
     */
    Date getCurrentProgramDateTime();

    void setCurrentProgramDateTime(Date date);

    int getVideoWidth();

    int getVideoHeight();
}
