/*
 * Combines an optional audio player and an optional video player into one playback unit and drives
 * both through a shared AVSynchronizer. Public calls run under this object's lock, record the
 * requested state or rate, and post AV_CHANGE_STATE_EVENT to a private PlayerThread. That thread
 * calls back into handleMessage, which applies the state to the synchronizer and to whichever
 * players exist. Players and their sample pools are attached later through createAudioPlayer and
 * createVideoPlayer, so every per-track helper first checks that its player is present. Seeks lock
 * the players, reposition the sample pools, flush, then either seek the players or drop buffered
 * media and wait for data.
 */
package com.valsafen.mediacodec.playerext;

import android.view.Surface;

import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.buffer.SampleBufferPool;
import com.valsafen.android.internal.buffer.TrackBuffer;
import com.valsafen.android.internal.buffer.SegmentBuffer;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.util.SeekCallBack;

public class AVPlayer implements PlayerConstants, PlayerThread.PlayerThreadListener, AVSynchronizer.SynchronizerPlayerListener {
    private static final String TAG = "THEO_AVPlayer";
    private static final boolean SEEK_AFTER_SET_SURFACE = false;

    private final PlayerThread thread;
    private final AVSynchronizer avSynchronizer;
    private final DefaultDrmController drmController;
    /**
     * Holds the requested state: play() and pause() switch between PLAY and PAUSE, and onQuit sets
     * STOP, after which play and pause do nothing.
     */
    private int state = AV_PAUSE_STATE;
    private Surface surface;
    private double volume;
    private boolean muted;
    /**
     * Keeps the rate exactly as the caller gave it, so a value such as 3.0 or 0.05 is reported
     * back unchanged by getPlaybackRate.
     */
    private double rawPlaybackRate;
    private AudioPlayer audioPlayer = null;
    private VideoPlayer videoPlayer = null;
    private SampleBufferPool videoSampleSourcePool = null;
    private SampleBufferPool audioSampleSourcePool = null;
    TrackBuffer videoTrackInfo;
    TrackBuffer audioTrackInfo;

    /**
     * The synchronizer listener is registered before the thread starts, so synchronizer callbacks
     * can reach this object from the start. Volume starts at the configured maximum, unmuted, at
     * rate 1.0.
     */
    public AVPlayer(AVSynchronizer synchronizer, DefaultDrmController drmController) {
        this.drmController = drmController;
        avSynchronizer = synchronizer;
        avSynchronizer.setPlayerListener(this);
        thread = new PlayerThread(this, Thread.NORM_PRIORITY, TAG);
        volume = BufferConfig.maxVolume;
        muted = false;
        rawPlaybackRate = 1.0;
        thread.start();
    }

    /**
     * Aborts the audio segment buffer, waits for it, then empties it. The cast requires the audio
     * pool to be a SegmentBuffer.
     */
    private void audioRemove() {
        if (isAudio()) {
            ((SegmentBuffer) audioSampleSourcePool).abortAndWait();
            audioSampleSourcePool.clean();
        }
    }

    /**
     * Repositions only the audio track and needs audioSampleSourcePool to be set by
     * createAudioPlayer. A pool result of -1 means the time could not be reached: buffered audio
     * is then discarded instead of flushed and seeked, and a state event is posted after unlocking
     * so the players are re-evaluated. Returns whether the pool seek succeeded.
     */
    private synchronized boolean audioSeek(long time, SeekCallBack callback) {
        setAudioLock();
        avSynchronizer.setAudioPresent();
        long sourcePoolTime = audioSampleSourcePool.seekTo(time);
        if(sourcePoolTime != -1L) {
            setAudioFlush();
            setAudioSeek(sourcePoolTime, callback);
        }
        else
            audioRemove();
        setAudioUnlock();
        if(sourcePoolTime == -1L)
            thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        return sourcePoolTime != -1L;
    }

    /**
     * When muted, the player gets volume 0 but the stored volume is kept, so unmuting restores it.
     * When unmuted, the player's volume is read back, so the stored value matches what the player
     * actually applied.
     */
    private void doUpdateVolumeOfAudioPlayer() {
        if (isAudio()) {
            audioPlayer.setVolume(muted ? 0 : volume);
            if (muted == false) {
                volume = audioPlayer.getVolume();
            }
        }
    }

    private long getSynchronizerTime() {
        return (avSynchronizer.getCurrentTime());
    }

    private boolean isAudio() {
        return audioPlayer != null;
    }

    private boolean isVideo() {
        return videoPlayer != null;
    }

    private void mediaRemove() {
        videoRemove();
        audioRemove();
    }

    /**
     * The synchronizer only treats a surface as valid if it is non-null and reports isValid(); a
     * null surface marks it invalid.
     */
    private void registerSurface(Surface surface) {
        if(surface != null && surface.isValid())
            avSynchronizer.setSurfaceValid();
        else
            avSynchronizer.setSurfaceInvalid();
    }

    private void setAudioDestroy() {
        if (isAudio()) {
            audioSampleSourcePool.destroy();
            audioPlayer.destroy();
        }
    }

    private void setAudioFlush() {
        if (isAudio()) {
            audioPlayer.flush();
        }
    }

    private void setAudioLock() {
        if (isAudio()) {
            audioPlayer.lock();
        }
    }

    private void setAudioPause() {
        if (isAudio()) {
            audioPlayer.pause();
        }
    }

    private void setAudioPlay() {
        if (audioPlayer != null)
            audioPlayer.play();
    }

    private void setAudioSeek(long time, SeekCallBack callback) {
        if (isAudio()) {
            avSynchronizer.setAudioSeeking(time, callback);
            audioPlayer.seek();
        }
    }

    private void setAudioUnlock() {
        if (isAudio()) {
            audioPlayer.unlock();
        }
    }

    private void setMediaPresent() {
        if(isAudio())
            avSynchronizer.setAudioPresent();
        if(isVideo())
            avSynchronizer.setVideoPresent();
    }

    private void setPlayerDestroy() {
        setVideoDestroy();
        setAudioDestroy();
    }

    private void setPlayerFlush() {
        setVideoFlush();
        setAudioFlush();
    }

    private void setPlayerLock() {
        setVideoLock();
        setAudioLock();
    }

    /**
     * Runs on the player thread. A rate of 0.1 or less counts as zero even in PLAY state: the
     * synchronizer is stopped, told the rate is zero, and the players are paused. Otherwise the
     * players are started before the synchronizer. The STOP state falls through both branches and
     * changes nothing.
     */
    private void setPlayerOnState() {
        if(state == AV_PLAY_STATE) {
            if(rawPlaybackRate <= 0.1) {
                avSynchronizer.stop();
                avSynchronizer.setZeroRate();
                setPlayerPause();
            } else {
                setPlayerPlay();
                avSynchronizer.start();
            }
        }
        else if(state == AV_PAUSE_STATE) {
            avSynchronizer.stop();
            setPlayerPause();
        }
    }

    private void setPlayerPause() {
        setVideoPause();
        setAudioPause();
    }

    private void setPlayerPlay() {
        setVideoPlay();
        setAudioPlay();
    }

    private void setPlayerSeek(long time, SeekCallBack callback) {
        setVideoSeek(time, callback);
        setAudioSeek(time, callback);
    }

    private void setPlayerUnlock() {
        setVideoUnlock();
        setAudioUnlock();
    }

    private void setVideoDestroy() {
        if(isVideo()) {
            videoSampleSourcePool.destroy();
            videoPlayer.destroy();
        }
    }

    private void setVideoFlush() {
        if(isVideo())
            videoPlayer.flush();
    }

    private void setVideoLock() {
        if(isVideo())
            videoPlayer.lock();
    }

    private void setVideoPause() {
        if(isVideo())
            videoPlayer.pause();
    }

    private void setVideoPlay() {
        if(videoPlayer != null)
            videoPlayer.play();
    }

    private void setVideoSeek(long time, SeekCallBack callback) {
        if(isVideo()) {
            avSynchronizer.setVideoSeeking(time, callback);
            videoPlayer.seek();
        }
    }

    private void setVideoSurface(Surface surface) {
        if (isVideo())
            videoPlayer.setSurface(surface);
    }

    private void setVideoUnlock() {
        if(isVideo())
            videoPlayer.unlock();
    }

    //AV API
    public synchronized int destroy() {
        Logger.logInfo(TAG, "Destroy");
        // The thread quits first, so no queued state event can reach the players while the
        // synchronizer and players are being destroyed.
        thread.quit();
        avSynchronizer.destroy();
        setPlayerDestroy();
        return AV_OK;
    }

    public long getCurrentTime() {
        return getSynchronizerTime();
    }

    public synchronized boolean getMuted() {
        return(muted);
    }

    public synchronized double getPlaybackRate() {
        Logger.logInfo(TAG, "Get playback rate");
        return(rawPlaybackRate);
    }

    public synchronized int getState() {
        return state;
    }

    public Surface getSurface() {
        return surface;
    }

    public synchronized double getVolume() {
        // While unmuted with an audio player, reports the player's live volume; otherwise reports
        // the stored value, which keeps the pre-mute level while muted.
        return(!muted && isAudio() ? audioPlayer.getVolume() : volume);
    }

    @Override
    public synchronized void handleMessage(int message) {
        if(message == AV_CHANGE_STATE_EVENT) {
            setPlayerOnState();
        }
    }

    public boolean isPlaying() {
        return(state == AV_PLAY_STATE);
    }

    @Override
    public void onQuit() {
        // Called when the player thread quits. STOP blocks later play and pause calls and makes
        // onSeekComplete ignore late completions.
        state = AV_STOP_STATE;
    }

    @Override
    public void onSeekComplete() {
        if(state != AV_STOP_STATE) {
            Logger.logInfo(TAG, "onSeekComplete");
            thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        }
    }

    public synchronized int pause() {
        Logger.logInfo(TAG, "pause()");
        // Only a PLAY request changes to PAUSE; repeated calls or calls after STOP post nothing.
        // Any still-queued state event is replaced by the new one.
        if(state != AV_PAUSE_STATE && state != AV_STOP_STATE) {
            state = AV_PAUSE_STATE;
            thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        }
        return AV_OK;
    }

    public synchronized int play() {
        Logger.logInfo(TAG, "play()");
        if(state != AV_PLAY_STATE && state != AV_STOP_STATE) {
            //TODO only AV_PAUSE_STATE?
            state = AV_PLAY_STATE;
            thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        }
        return AV_OK;
    }

    /**
     * Both players stay locked from before the pool seeks until after the players are
     * repositioned, and the state event is posted only after unlocking. Both tracks are marked
     * present again before seeking.
     */
    public synchronized int seek(long time, SeekCallBack callback, boolean doFlush) {
        Logger.logInfo(TAG, "Seeking time: " + (time / 1000) + " Callback: " + callback);
        HespMetricsCollector.getCollector().increaseSeekNumber();
        setPlayerLock();
        setMediaPresent();
        long newTime = -1;
        if(doFlush) {
            // When both pools exist, the audio result overwrites the video one, so the players
            // seek to the audio position. For example, video 10000 and audio 9980 give newTime
            // 9980.
            if(videoSampleSourcePool != null) {
                newTime = videoSampleSourcePool.seekTo(time);
            }
            if (audioSampleSourcePool != null) {
                newTime = audioSampleSourcePool.seekTo(time);
            }
        }
        setPlayerFlush();
        if(newTime != -1) {
            setPlayerSeek(newTime, callback);
        }
        else {
            // Reached when doFlush is false, no pool exists, or the last pool seek returned -1.
            // Buffered media is dropped and the synchronizer waits for data at the originally
            // requested time.
            mediaRemove();
            //TODO check callback here ?
            avSynchronizer.setBufferWaitingTime(time, callback);
        }
        setPlayerUnlock();
        thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        return AV_OK;
    }

    public synchronized void setMuted(boolean bMute) {
        Logger.logInfo(TAG, "setMuted: " + bMute);
        muted = bMute;
        doUpdateVolumeOfAudioPlayer();
    }

    public synchronized void setPlaybackRate(double playbackRate) {
        Logger.logInfo(TAG, "Set playback rate: " + playbackRate);
        // An unchanged rate returns early, so no metrics update or state re-evaluation happens.
        if(playbackRate == rawPlaybackRate) {
            return;
        }
        double oldRate = rawPlaybackRate;
        rawPlaybackRate = playbackRate;
        // Rates of 0.1 or less pause playback through setPlayerOnState, but only when crossing
        // down from above 0.1. For example, 1.0 to 0.05 pauses and records rate 0, while a later
        // 0.05 to 0.02 only stores the new raw value.
        if(playbackRate <= 0.1) {
            if(oldRate > 0.1) {
                setPlayerOnState();
                HespMetricsCollector.getCollector().updatePlaybackRateMetrics(0.);
            }
            return;
        }
        // the stored raw rate stays unclamped; only the applied rate is clamped
        if(playbackRate < 0.1) {
            playbackRate = 0.1;
        }
        if(playbackRate > 2.0) {
            playbackRate = 2.0;
        }
        HespMetricsCollector.getCollector().updatePlaybackRateMetrics(playbackRate);
        // The video player receives no rate directly; its pacing follows the synchronizer. The
        // audio player also gets the clamped rate, so 3.0 is applied as 2.0.
        avSynchronizer.setRate(playbackRate);
        if (isAudio()) {
            audioPlayer.setRate(playbackRate);
        }
        // Coming up from a zero-equivalent rate, for example 0.05 to 1.0, playback must be resumed
        // because setPlayerOnState had paused it.
        if(oldRate <= 0.1) {
            Logger.logInfo(TAG, "Set playback rate starting");
            setPlayerOnState();
        }
    }

    public synchronized int setSurface(Surface surf) {
        Logger.logInfo(TAG, "setSurface: " + surf);
        // Surfaces are compared by identity, so passing the current object again does nothing.
        if(surface == surf) {
            return AV_OK;
        }
        surface = surf;
        // Without a video player the surface is only stored; createVideoPlayer applies it later.
        if(!isVideo())
            return AV_OK;
        // The video player stays locked while the synchronizer's surface validity and the
        // decoder's surface are switched together.
        setVideoLock();
        registerSurface(surface);
        setVideoSurface(surface);
        setVideoUnlock();
        if(surface != null && surface.isValid()) {
            setVideoSeekAfterSetSurface();
        }
        return AV_OK;
    }

    public synchronized void setVolume(double volumeToSet) {
        Logger.logInfo(TAG, "setVolume: " + volumeToSet);
        // Clamps the request to the range 0 to maxVolume, so -0.5 becomes 0 and anything above the
        // maximum becomes the maximum.
        if (volumeToSet > BufferConfig.maxVolume){
            volumeToSet = BufferConfig.maxVolume;
        }
        volume = volumeToSet < 0 ? 0 : volumeToSet;
        doUpdateVolumeOfAudioPlayer();
    }

    @Override
    public boolean startAudioSeeking(long time, SeekCallBack callback) {
        return audioSeek(time, callback);
    }

    @Override
    public boolean startSeeking(long time, SeekCallBack callback) {
        // Synchronizer-initiated full seek, always with pool repositioning and flushing.
        return seek(time, callback, true) != -1;
    }

    @Override
    public boolean startVideoSeeking(long time, SeekCallBack callback) {
        return videoSeek(time, callback);
    }

    @Override
    public void onStart() {

    }

    private void setVideoSeekAfterSetSurface() {

    }

    synchronized boolean videoSeek(long time, SeekCallBack callback) {
        setVideoLock();
        avSynchronizer.setVideoPresent();
        long sourcePoolTime = videoSampleSourcePool.seekTo(time);
        if(sourcePoolTime != -1L) {
            setVideoFlush();
            setVideoSeek(sourcePoolTime, callback);
        }
        else
            videoRemove();
        setVideoUnlock();
        if(sourcePoolTime == -1L)
            thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        return sourcePoolTime != -1L;
    }

    private void videoRemove() {
        if(isVideo()) {
            ((SegmentBuffer) videoSampleSourcePool).abortAndWait();
            videoSampleSourcePool.clean();
        }
    }

    public synchronized int createAudioPlayer(TrackBuffer trackInfo) {
        if (trackInfo == null) {
            Logger.logInfo(TAG, "createAudioPlayer: trackInfo is null");
            return 1;//TODO check
        }
        Logger.logInfo(TAG, "createAudioPlayer: new AudioPlayer");
        audioTrackInfo = trackInfo;
        audioPlayer = new AudioPlayer(avSynchronizer, drmController, audioTrackInfo);
        // A new audio player takes the current rate clamped to the range 0.1 to 2.0, plus the
        // current volume and mute setting, so it matches a player created earlier. For example, a
        // stored rate of 3.0 becomes 2.0.
        audioPlayer.setRate(Math.max(0.1, Math.min(getPlaybackRate(), 2.0)));
        doUpdateVolumeOfAudioPlayer();
        audioSampleSourcePool = trackInfo.getPool();
        avSynchronizer.setAudioPresent();
        avSynchronizer.setAudioCurrent(0L);
        avSynchronizer.setAudioBufferWaitingTime();
        // Posting the state event lets the player thread reapply the current state, including the
        // zero-rate pause, to the new player.
        thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        if(state == AV_PLAY_STATE)
            audioPlayer.play();
        return AV_OK;
    }

    public synchronized int createVideoPlayer(TrackBuffer trackInfo) {
        if (trackInfo == null) {
            Logger.logInfo(TAG, "createVideoPlayer: trackInfo is null");
            return 1;//TODO check
        }
        Logger.logInfo(TAG, "createVideoPlayer: new VideoPlayer");
        videoTrackInfo = trackInfo;
        videoPlayer = new VideoPlayer(avSynchronizer, drmController, videoTrackInfo);
        // The stored surface, possibly set before any video player existed, is registered and
        // handed to the new decoder here.
        registerSurface(surface);
        videoPlayer.setSurface(surface);
        videoSampleSourcePool = trackInfo.getPool();
        avSynchronizer.setVideoPresent();
        avSynchronizer.setVideoCurrent(0L);
        avSynchronizer.setVideoBufferWaitingTime();
        thread.removeAndSendMessage(AV_CHANGE_STATE_EVENT);
        if(state == AV_PLAY_STATE) {
            videoPlayer.play();
        }
        return AV_OK;
    }

}
