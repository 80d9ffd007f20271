/*
 * Implements the bridge MediaController by building one AVSynchronizer, one DefaultDrmController
 * and one AVPlayer and delegating playback, volume, rate, size and duration calls to them. Media
 * buffers are made per MIME type, each paired with a video or audio player. A seek requested
 * before the buffers exist is stored and replayed once initialiseMediaBuffer runs. Times cross the
 * bridge in seconds and reach the player in microseconds. Activity-pause tracking lets a surface
 * change restore the shown frame by seeking to the current position. destroy releases the player,
 * buffers, listeners and DRM sessions.
 */
package com.valsafen.android.internal.mediacodec2;

import android.view.Surface;

import com.valsafen.android.internal.buffer.TrackBuffer;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry;
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener;
import com.valsafen.mediacodec.bridge.DrmController;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.EmptyEvent;
import com.valsafen.mediacodec.event.EventDispatcherImpl;
import com.valsafen.mediacodec.event.EventType;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.metrics.MediaMetrics;
import com.valsafen.mediacodec.playerext.AVPlayer;
import com.valsafen.mediacodec.playerext.AVSynchronizer;
import com.valsafen.mediacodec.playerext.MediaCurrentState;
import com.valsafen.mediacodec.util.SeekCallBack;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;

public class MediaControllerImpl extends EventDispatcherImpl implements MediaController, LifeCycleListener {

    public static final String LOG_TAG = "MediaController";
    /**
     * Sentinel id: a seek made with it sends no completion callback.
     */
    public static final int NO_CALLBACK_ID = -1;

    /**
     * Reused list that getPlayed clears and refills on every call; playedTimeRanges wraps it.
     */
    public final ArrayList<TimeRange> playedRanges = new ArrayList<>();
    public final TimeRanges playedTimeRanges = new TimeRanges(playedRanges);
    public final LifeCycleRegistry lifeCycleManager;
    public final ArrayList<MediaBuffer> mediaBuffers;
    public final AVPlayer avPlayer;
    public final AVSynchronizer avSynchronizer;
    /**
     * seeking is true from the start of a seek until its callback fires; seekPending marks a seek
     * that deferSeek stored until the buffers exist.
     */
    public boolean seeking;
    public boolean seekPending;
    public double pendingSeekTime;
    public int pendingSeekCallbackId;
    /**
     * Set on activity pause and cleared only by handleSurfaceChange, which uses it to decide
     * whether to skip the restoring seek.
     */
    public boolean pausedByActivity;
    public boolean buffersInitialised = false;

    public final DefaultDrmController drmController;

    public MediaControllerImpl(LifeCycleRegistry lifeCycleManager) {
        this.seeking = false;
        this.seekPending = false;
        this.pausedByActivity = false;

        this.mediaBuffers = new ArrayList<>();
        // Order matters: createDrmController reads avSynchronizer, and createAvPlayer reads both
        // avSynchronizer and drmController, so reordering these lines would pass nulls. The create
        // methods are public and non-final, so a subclass override runs before the subclass's own
        // fields are set.
        this.avSynchronizer = createSynchronizer();
        this.drmController = this.createDrmController();
        this.lifeCycleManager = lifeCycleManager;
        this.lifeCycleManager.addListener(this);
        this.avPlayer = createAvPlayer();
    }

    @Override
    public void onTPVActivityPause() {
        pausedByActivity = true;
    }

    /**
     * Resume leaves pausedByActivity set; only a later surface change clears it.
     */
    @Override
    public void onTPVActivityResume() {

    }

    public void releaseListeners() {
        clearEventListeners();
    }

    @Override
    public boolean getMuted() { return avPlayer.getMuted(); }

    @Override
    public void setMuted(boolean on) { avPlayer.setMuted(on); }

    @Override
    public double getVolume() { return avPlayer.getVolume(); }

    @Override
    public void setVolume(double level) { avPlayer.setVolume(level); }

    @Override
    public void play() { avPlayer.play(); }

    @Override
    public void pause() { avPlayer.pause(); }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public void seek(double time, int callbackId) {
        Logger.logInfo(LOG_TAG, "Seek from current: " + getCurrentTime() + " to: " + time + " callbackId: " + callbackId);
        // Before the buffers are initialised, the seek is only recorded, and applyPendingSeek
        // replays it later.
        if (deferSeek(time, callbackId)) {
            return;
        }
        seeking = true;

        // Both outcomes clear seeking. Unless the id is NO_CALLBACK_ID, the shared callback helper
        // gets null on success or the error text on failure.
        SeekCallBack seekCb = new SeekCallBack() {
            @Override
            public void onSeekComplete() {
                seeking = false;
                if (callbackId != NO_CALLBACK_ID) {
                    notifySeekCallback(callbackId, null);
                }
            }

            @Override
            public void onSeekError(String error) {
                seeking = false;
                if (callbackId != NO_CALLBACK_ID) {
                    notifySeekCallback(callbackId, error);
                }
            }
        };

        // Seconds become microseconds for the player, so 12.5 s is passed as 12500000.
        avPlayer.seek((long) (time * 1e6), seekCb, true);
        Logger.logInfo(LOG_TAG, "Seek completed ");
    }

    public void notifySeekCallback(int callbackId, String error) {
        SharedCallbackHelper.getSharedListenerHelper().callback(callbackId, error);
    }

    /**
     * @return time in seconds
     */
    @Override
    public double getCurrentTime() {
        // While a seek is deferred, its target is reported, so callers see the requested position
        // before any buffer exists.
        if (seekPending) {
            return pendingSeekTime;
        }
        final long time = avPlayer.getCurrentTime();
        // Negative player times clamp to 0; otherwise microseconds become seconds, so 3250000
        // gives 3.25.
        return (time < 0) ? 0 : time / 1e6;
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public MediaBuffer[] initialiseMediaBuffer(String[] mimeTypes) {
        Logger.logInfo(LOG_TAG, "Initialize Media buffers");
        // The flag is set before the buffers are created so that the seek replayed by
        // applyPendingSeek is not deferred again.
        buffersInitialised = true;
        for (String type : mimeTypes) {
            MediaBufferImpl mediaBuffer = createMediaBuffer(type);
            // A type that is neither audio nor video, or whose player fails to start, yields null
            // and is left out, so the returned array can be shorter than mimeTypes.
            if (mediaBuffer != null) {
                mediaBuffers.add(mediaBuffer);
            }
        }
        applyPendingSeek();
        return mediaBuffers.toArray(new MediaBuffer[]{});
    }

    @Override
    public void destroy() {
        // Unregistering first stops lifecycle callbacks from reaching a controller being torn
        // down. The player, which was handed the buffers when they were built, is destroyed before
        // them.
        lifeCycleManager.removeListener(this);
        avPlayer.destroy();
        for (MediaBuffer mediaBuffer : mediaBuffers) {
            mediaBuffer.destroy();
        }
        mediaBuffers.clear();
        releaseListeners();
        drmController.closeSessions();
    }

    @Override
    public double getPlaybackRate() {
        return avPlayer.getPlaybackRate();
    }

    @Override
    public void setPlaybackRate(double rate) {
        avPlayer.setPlaybackRate(rate);
    }

    @Override
    public double getDuration() {
        return avSynchronizer.getDuration();
    }

    @Override
    public void setDuration(double duration) {
        avSynchronizer.setEstimatedDuration(duration);
    }

    @Override
    public MediaMetrics getMetrics() {
        return getMetricsCollector().getMediaMetrics();
    }

    @Override
    public void resetMetrics() {
        getMetricsCollector().resetMetrics();
    }

    public HespMetricsCollector getMetricsCollector() {
        return HespMetricsCollector.getCollector();
    }

    @Override
    public Surface getSurface() {
        return avPlayer.getSurface();
    }

    @Override
    public void setSurface(Surface surface) {
        // A valid surface enables video, and a null or invalid one disables it; the event is
        // dispatched before the surface is swapped.
        if (surface != null && surface.isValid()) {
            dispatchMediaEvent(MediaControllerEventTypes.ENABLEVIDEO);
        } else {
            dispatchMediaEvent(MediaControllerEventTypes.DISABLEVIDEO);
        }
        // The old surface is captured before the swap so handleSurfaceChange can tell whether
        // anything changed.
        final Surface oldSurface = avPlayer.getSurface();
        avPlayer.setSurface(surface);
        handleSurfaceChange(surface, oldSurface);
    }

    @Override
    public int getReadyState() {
        return avSynchronizer.getReadyState();
    }

    @Override
    public TimeRanges getPlayed() {
        // Rebuilt on every call from the synchronizer's ranges, which are converted from
        // microseconds to seconds.
        playedRanges.clear();
        for (MediaCurrentState.PlayedRange item : avSynchronizer.getPlayed()) {
            playedRanges.add(new TimeRange(item.start / 1e6, item.end / 1e6));
        }
        return playedTimeRanges;
    }

    @Override
    public boolean isVideoEndOfStream() {
        return avSynchronizer.isVideoEndOfStream();
    }

    @Override
    public boolean isAudioEndOfStream() {
        return avSynchronizer.isAudioEndOfStream();
    }

    /**
     * When a new surface replaces the old one, seeks to the current position to restore the
     * shown frame, unless the player is still playing after the activity was paused.
     *
     * @param newSurface New surface
     * @param oldSurface Old surface
     */
    public final void handleSurfaceChange(Surface newSurface, Surface oldSurface) {
        if (newSurface == null) {
            return; // We are removing the surface
        }
        if (newSurface == oldSurface) {
            return; // Nothing changed
        }
        // Surface changed
        if (avPlayer.isPlaying() && pausedByActivity) {
            pausedByActivity = false;
            return;
        }
        pausedByActivity = false;
        // Seeking to the current time redraws the frame on the new surface, and NO_CALLBACK_ID
        // suppresses the callback. Before the buffers exist, this seek is deferred like any other.
        seek(getCurrentTime(), NO_CALLBACK_ID);
    }

    @Override
    public int getWidth() {
        return avSynchronizer.getWidth();
    }

    @Override
    public int getHeight() {
        return avSynchronizer.getHeight();
    }

    @Override
    public DrmController getDrmController() {
        return drmController;
    }

    @Override
    public void setStartPlaybackLatencyMillisec(long millisec) {
        // Convert from milliseconds to microseconds
        avSynchronizer.setStartLatencyMicrosec(millisec * 1000);
    }

    /**
     * Creates an Android MediaCodec based AV player
     */
    public AVPlayer createAvPlayer() {
        return new AVPlayer(avSynchronizer, drmController);
    }

    /**
     * Creates an Android MediaCodec based AV synchronizer
     */
    public AVSynchronizer createSynchronizer() {
        return new AVSynchronizer(this);
    }

    /**
     * Creates the DRM controller
     */
    public DefaultDrmController createDrmController() {
        return new DefaultDrmController(avSynchronizer, this);
    }

    public MediaBufferImpl createMediaBuffer(String mimeType) {
        return buildMediaBuffer(mimeType);
    }

    public final boolean initVideoPlayer(TrackBuffer buffer) {
        // A result of 0 from the player counts as success; any other value makes buildMediaBuffer
        // return null.
        return avPlayer.createVideoPlayer(buffer) == 0;
    }

    public final boolean isVideoMimeType(String mimeType) {
        // This is a substring match, so a type such as video/mp4 with codec parameters qualifies,
        // and null is rejected.
        return mimeType != null && mimeType.contains("video/");
    }

    public final boolean initAudioPlayer(TrackBuffer buffer) {
        return avPlayer.createAudioPlayer(buffer) == 0;
    }

    public final boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("audio/");
    }

    public final MediaBufferImpl buildMediaBuffer(String mimeType) {
        // Video is checked first, so a type containing both video/ and audio/ gets a video player.
        if (isVideoMimeType(mimeType)) {
            final MediaBufferImpl videoMediaBuffer = new MediaBufferImpl(mimeType, this, avSynchronizer, drmController);
            if (initVideoPlayer(videoMediaBuffer)) {
                return videoMediaBuffer;
            }
        } else if (isAudioMimeType(mimeType)) {
            final MediaBufferImpl audioMediaBuffer = new MediaBufferImpl(mimeType, this, avSynchronizer, drmController);
            if (initAudioPlayer(audioMediaBuffer)) {
                return audioMediaBuffer;
            }
        }
        return null;
    }

    public void dispatchMediaEvent(EventType<EmptyEvent> event) {
        dispatchEvent(event);
    }

    /**
     * Replays a stored seek. Because buffersInitialised is already true, the seek runs at once,
     * and deferSeek has already cleared seekPending before this line resets it.
     */
    public final void applyPendingSeek() {
        if (seekPending) {
            seek(pendingSeekTime, pendingSeekCallbackId);
            seekPending = false;
        }
    }

    /**
     * Returns true only when the seek was stored. A later stored seek overwrites an earlier one,
     * so only the last target and callback id survive. Otherwise seekPending is cleared, so
     * getCurrentTime reads the player again.
     */
    public final boolean deferSeek(double time, int callbackId) {
        if (!buffersInitialised) {
            seekPending = true;
            pendingSeekTime = time;
            pendingSeekCallbackId = callbackId;
        } else {
            seekPending = false;
        }
        return seekPending;
    }
}
