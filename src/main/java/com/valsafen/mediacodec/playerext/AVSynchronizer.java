/*
 * Keeps one clock for a controller's audio and video and decides from it what each player does.
 * Two MediaCurrentState objects hold the per-track state; the clock follows the video state when
 * video is active or audio is not, else the audio state. Most methods are synchronized and end in
 * update(), which clears a track's waiting once its data is present and then starts or holds the
 * clock, rebasing both tracks at the current time on each change. A PlayerThread handles a synchro
 * event, sleeps 10 ms and posts the next, starting waiting seeks and waking the video player. Most
 * listener calls and event dispatches happen after the lock is released.
 */
package com.valsafen.mediacodec.playerext;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.mediacodec2.MediaControllerImpl;
import com.valsafen.android.internal.util.ByteBufferUtils;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.util.SeekCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the media clock of a controller's audio and video, in microseconds: the time set last plus the system time
 * elapsed since, times the rate; held while paused, waiting for data, seeking or ended. Each track has its state
 * (buffered range, end of stream, seek); the ready state is the lower of the two. It tells the video player which
 * frame is due, lands seeks and waits with those outside the buffers until data comes, and dispatches the format,
 * error and end events.
 */
public class AVSynchronizer implements PlayerThread.PlayerThreadListener {
    private static final String TAG = "HESP_AVSynchronizer";
    /**
     * Both tracks start with this 0.5 s threshold: update() ends a track's waiting only once its
     * latency reaches it, and setStartLatencyMicrosec passes a new value to both tracks.
     */
    private static final long START_BUFFER_LATENCY_US = 500_000;
    /** A frame is shown from this long before its time. */
    private static final long VIDEO_EARLY_US = 10_000;
    /** A frame this much behind the clock is dropped. */
    private static final long VIDEO_LATE_US = 80_000;
    /** A frame this much behind makes the decoder skip to the next sync frame. */
    private static final long SKIP_TO_SYNC_US = 500_000;
    /** Frames after a decoder reset that are dropped rather than skipped. */
    private static final int DISABLE_SKIPPING_FRAMES = 10;
    /** Decoded frames the video player may hold before it waits for the next synchro event. */
    private static final int MAX_DECODED_AHEAD = 8;
    /**
     * Sleep after each synchro event before the next is posted.
     */
    private static final long SYNCHRO_PERIOD_MS = 10;
    /**
     * The only message code posted to the thread; handleMessage does not look at its value.
     */
    private static final int SYNCHRO_EVENT = 1;

    private final MediaControllerImpl mediaController;
    /**
     * Video is built with true and audio with false; update() reads this as state.video to add
     * audioOutputLatency only to audio.
     */
    private final MediaCurrentState video = new MediaCurrentState(START_BUFFER_LATENCY_US, true);
    private final MediaCurrentState audio = new MediaCurrentState(START_BUFFER_LATENCY_US, false);
    private final PlayerThread thread;
    private SynchronizerPlayerListener playerListener;
    private SynchronizerVideoListener videoListener;
    private boolean started;
    /**
     * True while the clock advances. update() sets it, and each change there rebases both tracks;
     * startSeek and setBufferWaitingTime clear it directly before calling update().
     */
    private boolean running;
    /**
     * Set by checkEnded once every active track reported its end; it holds the clock until a seek
     * or an end-of-stream reset clears it.
     */
    private boolean ended;
    private boolean videoEnded;
    private boolean audioEnded;
    /**
     * update() runs the clock only when this is above 0, so 0 or a negative rate holds it.
     */
    private double rate = 1.0;
    private boolean surfaceValid;
    private boolean videoInput;
    private boolean audioInput;
    /**
     * Counts down in getVideoStatus; while above 0 a late frame is dropped (2) instead of asking
     * for a skip to the next sync frame (3).
     */
    private int disableSkippingCounter;
    /**
     * The last value getReadyState returned, passed back to each track's computation on the next
     * call.
     */
    private int readyState;
    private int width;
    private int height;
    private long videoDuration;
    private long audioDuration;
    private long audioOutputLatency;
    /**
     * Seconds from the core. NaN until set; NaN or any value not above 0 makes getDuration fall
     * back to the track durations.
     */
    private double estimatedDuration = Double.NaN;
    /**
     * Callback of the newest seek; startSeek compares with it to drop a waiting seek that a newer
     * one replaced.
     */
    private SeekCallBack latestSeek;
    /**
     * The callback startWaitingSeek last handed to the player.
     */
    private SeekCallBack startingWaitingSeek;

    public AVSynchronizer(MediaControllerImpl mediaController) {
        this.mediaController = mediaController;
        thread = new PlayerThread(this, Thread.NORM_PRIORITY, TAG);
        thread.start();
        // The first synchro event; handleMessage then posts each next one itself.
        thread.removeAndSendMessage(SYNCHRO_EVENT);
    }

    // The clock

    private MediaCurrentState clock() {
        // Video drives the clock when active, and also when neither track is active; audio drives
        // it only as the sole active track.
        return video.active || !audio.active ? video : audio;
    }

    private long now() {
        MediaCurrentState clock = clock();
        if (!running) {
            // While held, the clock reads the stored time of the driving track.
            return clock.currentTime;
        }
        // Base media time plus elapsed system microseconds times the rate, truncated by the cast.
        // E.g. base 2,000,000 us with 300,000 us elapsed at rate 1.5 gives 2,450,000 us.
        return clock.baseMediaTime + (long) ((ByteBufferUtils.currentSystemTime() - clock.baseSystemTime) * rate);
    }

    private void rebase(long time) {
        // Both tracks get the same time, so either can drive the clock from here.
        video.setTime(time);
        audio.setTime(time);
    }

    private static boolean holds(MediaCurrentState state) {
        // An inactive track never holds the clock, whatever its flags.
        return state.active && (state.waiting || state.seeking || state.drmWaiting);
    }

    /** Ends the waiting of the tracks whose data is there, then runs or holds the clock. */
    private void update() {
        long time = now();
        for (MediaCurrentState state : new MediaCurrentState[]{video, audio}) {
            // For audio, the decoded audio waiting for output counts as well.
            long latency = state.latency + (state.video ? 0 : audioOutputLatency);
            // A waiting track resumes only when not seeking, not waiting for a seek's data, the
            // clock time is in its buffers, and its latency reaches the start threshold or its
            // stream has ended so no more data will come.
            if (state.active && state.waiting && !state.seeking && !state.checkBufferTimePresentFlag
                    && state.isPresentInBuffers(time) && (latency >= state.start_buf_latency_in_microsec || state.endOfStream)) {
                state.waiting = false;
            }
        }
        // The clock runs only when started, the rate is positive, playback has not ended and no
        // active track waits, seeks or lacks its DRM keys.
        boolean run = started && rate > 0 && !ended && !holds(video) && !holds(audio);
        // The rebase uses the time read before the change, so a starting clock goes on from where
        // the held one stood and a stopping clock keeps the time it reached. When running was
        // cleared beforehand, now() gave the stored track time instead of extrapolating from the
        // old base.
        if (run != running) {
            running = run;
            rebase(time);
        }
    }

    public synchronized long getCurrentTime() {
        // Updating first lets a track whose data just arrived release the clock before the time is
        // read.
        update();
        return now();
    }

    public synchronized void start() {
        started = true;
        update();
    }

    public synchronized void stop() {
        started = false;
        update();
    }

    public synchronized void setRate(double rate) {
        // The time is read at the old rate and rebased before the new rate applies, so the clock
        // does not jump: at 5 s, going from rate 1 to 2, it goes on from 5 s twice as fast.
        long time = now();
        this.rate = rate;
        rebase(time);
        update();
    }

    public synchronized void setZeroRate() {
        setRate(0);
    }

    public synchronized void setStartLatencyMicrosec(long time) {
        video.setStartLatencyMicrosec(time);
        audio.setStartLatencyMicrosec(time);
    }

    public synchronized int getReadyState() {
        update();
        // Starts at 4 and keeps the lowest value of the active tracks.
        int state = 4;
        for (MediaCurrentState track : new MediaCurrentState[]{video, audio}) {
            if (track.active) {
                // Each track is told whether playback is stopped and what the ready state was last
                // time.
                state = Math.min(state, track.getReadyState(!started, readyState));
            }
        }
        // With no active track the state is 0, whatever the loop found.
        readyState = video.active || audio.active ? state : 0;
        return readyState;
    }

    public synchronized List<MediaCurrentState.PlayedRange> getPlayed() {
        MediaCurrentState clock = clock();
        // A copy of the driving track's closed ranges, so adding the open range leaves the track's
        // list as it was.
        List<MediaCurrentState.PlayedRange> played = new ArrayList<>(clock.getPlayed());
        long time = now();
        // The open range runs from its start to now; it is added only when a start was set (not
        // negative) and the clock has moved past it.
        if (clock.activePlayedRangeStart >= 0 && time > clock.activePlayedRangeStart) {
            played.add(new MediaCurrentState.PlayedRange(clock.activePlayedRangeStart, time));
        }
        return played;
    }

    // Tracks

    public synchronized void setVideoPresent() {
        video.active = true;
    }

    public synchronized void setAudioPresent() {
        audio.active = true;
    }

    public synchronized void setVideoCurrent(long time) {
        video.setTime(time);
        // Also opens a new played range at this time.
        video.activePlayedRangeStart = time;
    }

    public synchronized void setAudioCurrent(long time) {
        audio.setTime(time);
        audio.activePlayedRangeStart = time;
    }

    public synchronized void setVideoBufferWaitingTime() {
        video.setWaiting();
        update();
    }

    public synchronized void setAudioBufferWaitingTime() {
        audio.setWaiting();
        update();
    }

    public synchronized void videoInitSegmentArrived() {
        video.isInitSegmentArrived = true;
    }

    public synchronized void audioInitSegmentArrived() {
        audio.isInitSegmentArrived = true;
    }

    public synchronized void setVideoSourceRange(long start, long end) {
        setSourceRange(video, start, end);
    }

    public synchronized void setAudioSourceRange(long start, long end) {
        setSourceRange(audio, start, end);
    }

    private void setSourceRange(MediaCurrentState state, long start, long end) {
        state.mediaStart = start;
        state.mediaEnd = end;
        // A seek waiting for data is ready once the new source range covers its time; posting a
        // synchro event starts it without waiting out the 10 ms sleep.
        if (state.checkBufferTimePresentFlag && state.isPresentInSource(state.seekingTime)) {
            thread.removeAndSendMessage(SYNCHRO_EVENT);
        }
        update();
    }

    public synchronized void setVideoLatency(long latency) {
        video.latency = latency;
        update();
    }

    public synchronized void setAudioSourceLatency(long latency) {
        audio.latency = latency;
        update();
    }

    /** Decoded audio waiting for the output, in microseconds. */
    public synchronized void setAudioLatency(long latency) {
        audioOutputLatency = latency;
    }

    /** The video's data is gone: so are the frames the decoder holds. */
    public synchronized void removeVideo() {
        video.remove();
        if (videoListener != null) {
            videoListener.clean();
        }
    }

    public synchronized void removeAudio() {
        audio.remove();
    }

    public synchronized void setVideoEndOfStream() {
        video.endOfStream = true;
        update();
    }

    public synchronized void setAudioEndOfStream() {
        audio.endOfStream = true;
        update();
    }

    public synchronized void resetVideoEndOfStream() {
        video.endOfStream = false;
        // Also clears ended for the whole player, so the clock can run again once new data
        // arrives. No update() runs here, so the change takes effect at the next call that
        // updates.
        videoEnded = false;
        ended = false;
    }

    public synchronized void resetAudioEndOfStream() {
        audio.endOfStream = false;
        audioEnded = false;
        ended = false;
    }

    public synchronized boolean isVideoEndOfStream() {
        return video.endOfStream;
    }

    public synchronized boolean isAudioEndOfStream() {
        return audio.endOfStream;
    }

    public synchronized void setVideoDuration(long duration) {
        // Kept here for getDuration and in the track state as well.
        videoDuration = duration;
        video.mediaDuration = duration;
    }

    public synchronized void setAudioDuration(long duration) {
        audioDuration = duration;
        audio.mediaDuration = duration;
    }

    public synchronized long getVideoDuration() {
        return videoDuration;
    }

    public synchronized long getAudioDuration() {
        return audioDuration;
    }

    public synchronized void setEstimatedDuration(double duration) {
        estimatedDuration = duration;
    }

    /** In seconds: the core's, else the longer track's; NaN when unknown. */
    public synchronized double getDuration() {
        if (estimatedDuration > 0) {
            return estimatedDuration;
        }
        long duration = Math.max(videoDuration, audioDuration);
        // Microseconds to seconds: e.g. 90,000,000 us gives 90.0; 0 for both tracks means unknown.
        return duration > 0 ? duration / 1e6 : Double.NaN;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    // Video

    public synchronized void setSurfaceValid() {
        surfaceValid = true;
    }

    public synchronized void setSurfaceInvalid() {
        surfaceValid = false;
    }

    public synchronized boolean isSurfaceInvalid() {
        return !surfaceValid;
    }

    /** Without a surface the video follows the clock: a sample it has reached is dropped. */
    public synchronized boolean handleInvalidSurface(Sample sample) {
        return sample.getDecodeTime() <= now();
    }

    /** 0 render, 1 wait, 2 drop, 3 render and skip to the next sync frame. */
    public synchronized int getVideoStatus(long decodedTime, long duration) {
        long time = now();
        // A frame more than 10 ms ahead of the clock waits.
        if (decodedTime > time + VIDEO_EARLY_US) {
            return 1;
        }
        // Late means its end (a negative duration counts as 0) is more than 80 ms behind. E.g.
        // clock 1,000,000 us and a frame at 900,000 of 40,000: 900,000 + 40,000 + 80,000 =
        // 1,020,000 is not below, so it renders. A frame at 400,000 is late by 600,000 > 500,000,
        // so 3 unless the counter forces 2.
        if (decodedTime + Math.max(duration, 0) + VIDEO_LATE_US < time) {
            if (disableSkippingCounter > 0) {
                disableSkippingCounter--;
                return 2;
            }
            return time - decodedTime > SKIP_TO_SYNC_US ? 3 : 2;
        }
        // Remembers in the video state the last frame sent to render.
        video.oldCurrentTime = decodedTime;
        return 0;
    }

    public synchronized void resetDisableSkippingCounter() {
        // After a decoder reset the next 10 late frames are each dropped instead of asking for
        // another skip.
        disableSkippingCounter = DISABLE_SKIPPING_FRAMES;
    }

    /** After a decode step: while the decoder takes input and holds few frames, the video player goes on at once. */
    public void checkVideoDelay() {
        SynchronizerVideoListener listener;
        synchronized (this) {
            if ((!started && !video.seeking) || videoInput || video.samplesInDecoderBuffer >= MAX_DECODED_AHEAD) {
                return;
            }
            // The listener is read inside the lock and called outside it, so its work does not
            // hold the synchronizer.
            listener = videoListener;
        }
        if (listener != null) {
            listener.onSynchroEvent();
        }
    }

    /** The video player ran out of samples: unless the stream ended, the clock waits for data. */
    public synchronized void noVideoSamples() {
        if (!video.endOfStream) {
            video.setWaiting();
            update();
        }
    }

    public synchronized void setVideoSamplesInDecoderBuffer(int count) {
        video.samplesInDecoderBuffer = count;
    }

    public synchronized void setVideoInput() {
        videoInput = true;
    }

    public synchronized void resetVideoInput() {
        videoInput = false;
    }

    public synchronized void setAudioInput() {
        audioInput = true;
    }

    public synchronized void resetAudioInput() {
        audioInput = false;
    }

    // DRM: a track without its keys holds the clock

    public synchronized void videoDrmWait() {
        video.drmWaiting = true;
        update();
    }

    public synchronized void videoDrmStart() {
        video.drmWaiting = false;
        update();
    }

    public synchronized void audioDrmWait() {
        audio.drmWaiting = true;
        update();
    }

    public synchronized void audioDrmStart() {
        audio.drmWaiting = false;
        update();
    }

    /** Keys came: the decoders try again. */
    public void drmStart() {
        SynchronizerVideoListener listener;
        synchronized (this) {
            // Clears both tracks' DRM holds together, then wakes the video player outside the lock
            // so it retries at once.
            video.drmWaiting = false;
            audio.drmWaiting = false;
            update();
            listener = videoListener;
        }
        if (listener != null) {
            listener.onSynchroEvent();
        }
    }

    // Seeking

    public synchronized void setVideoSeeking(long time, SeekCallBack callback) {
        startSeek(video, time, callback);
    }

    public synchronized void setAudioSeeking(long time, SeekCallBack callback) {
        startSeek(audio, time, callback);
    }

    private void startSeek(MediaCurrentState state, long time, SeekCallBack callback) {
        // Only a callback startWaitingSeek handed out can be dropped here; a null callback always
        // goes through.
        if (callback != null && callback == startingWaitingSeek && callback != latestSeek) {
            return; // a waiting seek that a newer seek replaced meanwhile
        }
        // A null callback leaves the newest seek as it was.
        latestSeek = callback != null ? callback : latestSeek;
        MediaCurrentState other = state == video ? audio : video;
        state.seekCallback = null;
        // When both tracks seek with the same callback, only the track that started first holds
        // it, so the callback is called once.
        state.setSeekTime(time, other.seekCallback == callback ? null : callback);
        // Without a surface the video does not hold the clock for a seek.
        if (state == video && !surfaceValid) {
            state.seeking = false;
        }
        // A seek undoes the end: both stream-end flags and ended clear.
        ended = videoEnded = audioEnded = false;
        // Clearing running makes the update below read the stored track time and rebase there if
        // the clock may run.
        running = false;
        update();
    }

    public synchronized boolean isVideoSeeking() {
        // A track still waiting for its seek data is not reported as seeking.
        return video.seeking && !video.checkBufferTimePresentFlag;
    }

    public synchronized boolean isAudioSeeking() {
        return audio.seeking && !audio.checkBufferTimePresentFlag;
    }

    public synchronized long getVideoSeekingTime() {
        return video.seekingTime;
    }

    public void endVideoSeeking() {
        finishSeek(video);
    }

    public void endAudioSeeking() {
        finishSeek(audio);
    }

    private void finishSeek(MediaCurrentState state) {
        List<SeekCallBack> callbacks;
        synchronized (this) {
            state.seeking = false;
            // While another active track still seeks, the callbacks stay until the last one
            // finishes.
            if (holdsSeek(video) || holdsSeek(audio)) {
                return;
            }
            // Callbacks are taken inside the lock and called after it, so a callback can call back
            // into the synchronizer.
            callbacks = takeSeekCallbacks();
            update();
        }
        completeSeek(callbacks);
    }

    private static boolean holdsSeek(MediaCurrentState state) {
        return state.active && state.seeking;
    }

    private List<SeekCallBack> takeSeekCallbacks() {
        List<SeekCallBack> callbacks = new ArrayList<>();
        for (MediaCurrentState state : new MediaCurrentState[]{video, audio}) {
            // The same callback on both tracks is kept once.
            if (state.seekCallback != null && !callbacks.contains(state.seekCallback)) {
                callbacks.add(state.seekCallback);
            }
            state.seekCallback = null;
        }
        return callbacks;
    }

    private void completeSeek(List<SeekCallBack> callbacks) {
        for (SeekCallBack callback : callbacks) {
            callback.onSeekComplete();
        }
        SynchronizerPlayerListener listener = playerListener;
        if (listener != null) {
            // The player listener hears every completed seek, after the seek callbacks.
            listener.onSeekComplete();
        }
    }

    /** A seek outside the buffers: the tracks wait there until data for it comes (or land at once past the end). */
    public void setBufferWaitingTime(long time, SeekCallBack callback) {
        List<SeekCallBack> callbacks = null;
        synchronized (this) {
            boolean beyondEnd = true;
            // This seek becomes the newest, so startSeek drops an older waiting seek that starts
            // later.
            latestSeek = callback;
            SeekCallBack pending = callback;
            for (MediaCurrentState state : new MediaCurrentState[]{video, audio}) {
                if (state.active) {
                    state.seekCallback = null;
                    // Only the first active track gets the callback; pending is cleared after it.
                    state.setSeekTime(time, pending);
                    pending = null;
                    // A track waits for data when handleTimeBeyondMediaBoundaries returns false;
                    // beyondEnd stays true only when no active track waits.
                    state.checkBufferTimePresentFlag = !state.handleTimeBeyondMediaBoundaries(time, estimatedDuration);
                    beyondEnd &= !state.checkBufferTimePresentFlag;
                }
            }
            ended = videoEnded = audioEnded = false;
            running = false;
            // No track waits (also when none is active): the seek ends here, its callback is
            // called after the lock, and no player seek starts.
            if (beyondEnd) {
                video.seeking = audio.seeking = false;
                video.checkBufferTimePresentFlag = audio.checkBufferTimePresentFlag = false;
                callbacks = new ArrayList<>();
                if (callback != null) {
                    callbacks.add(callback);
                }
            }
            update();
        }
        if (callbacks != null) {
            completeSeek(callbacks);
        }
    }

    /**
     * The synchronizer's thread, every 10 ms: starts a waiting seek once its data is there, and tells the video player
     * to go on while playing or seeking.
     */
    @Override
    public void handleMessage(int message) {
        // Runs on the synchronizer's thread before the video player is woken.
        startWaitingSeek();
        SynchronizerVideoListener listener;
        synchronized (this) {
            listener = started || video.seeking ? videoListener : null;
        }
        if (listener != null) {
            listener.onSynchroEvent();
        }
        ByteBufferUtils.sleep(SYNCHRO_PERIOD_MS);
        // The loop goes on as long as the thread handles the message it posts to itself.
        thread.removeAndSendMessage(SYNCHRO_EVENT);
    }

    /** When every waiting track has data for the seek, the players start it. */
    private void startWaitingSeek() {
        boolean videoReady;
        boolean audioReady;
        long time;
        SeekCallBack callback;
        synchronized (this) {
            videoReady = video.active && video.checkBufferTimePresentFlag && video.isPresentInSource(video.seekingTime);
            audioReady = audio.active && audio.checkBufferTimePresentFlag && audio.isPresentInSource(audio.seekingTime);
            boolean videoWaits = video.active && video.checkBufferTimePresentFlag && !videoReady;
            boolean audioWaits = audio.active && audio.checkBufferTimePresentFlag && !audioReady;
            // Goes on only when at least one track is ready and no active track still waits; e.g.
            // video ready while audio waits returns and is checked again on the next event.
            if ((!videoReady && !audioReady) || videoWaits || audioWaits) {
                return;
            }
            // Both tracks are given their own seek time, including a track that was not waiting.
            video.setStartSeekingTime(video.seekingTime);
            audio.setStartSeekingTime(audio.seekingTime);
            // The video time wins when both tracks are ready.
            time = videoReady ? video.seekingTime : audio.seekingTime;
            // At most one callback is passed on, the video's when both have one; it is remembered
            // so startSeek can drop it if a newer seek replaced it meanwhile.
            callback = takeSeekCallbacks().stream().findFirst().orElse(null);
            startingWaitingSeek = callback;
            video.checkBufferTimePresentFlag = false;
            audio.checkBufferTimePresentFlag = false;
        }
        SynchronizerPlayerListener listener = playerListener;
        if (listener == null) {
            return;
        }
        // The start call used follows which tracks were ready.
        if (videoReady && audioReady) {
            listener.startSeeking(time, callback);
        } else if (videoReady) {
            listener.startVideoSeeking(time, callback);
        } else {
            listener.startAudioSeeking(time, callback);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onQuit() {
    }

    // Events

    public void dispatchVideoFormat(int width, int height, long duration) {
        synchronized (this) {
            this.width = width;
            this.height = height;
        }
        // Width and height are stored under the lock before the event, so a listener reading
        // getWidth sees the new size.
        mediaController.dispatchMediaEvent(MediaControllerEventTypes.VIDEOFORMAT);
    }

    public void dispatchAudioFormat(int channels, int sampleRate, long duration) {
        mediaController.dispatchMediaEvent(MediaControllerEventTypes.AUDIOFORMAT);
    }

    public void dispatchError() {
        mediaController.dispatchEvent(new ErrorEvent(ErrorCode.MEDIA_DECODE_ERROR, "No decoder for the media"));
    }

    public void dispatchVideoStreamEnd() {
        synchronized (this) {
            videoEnded = true;
        }
        checkEnded();
    }

    public void dispatchAudioStreamEnd() {
        synchronized (this) {
            audioEnded = true;
        }
        checkEnded();
    }

    /** Once every track played to its end, the clock stops there and the core hears it. */
    private void checkEnded() {
        synchronized (this) {
            // Returns when already ended, so ENDED goes out once per end, or while an active track
            // has not ended; an inactive track counts as ended.
            if (ended || (video.active && !videoEnded) || (audio.active && !audioEnded)) {
                return;
            }
            ended = true;
            // With ended set, this update holds the clock.
            update();
        }
        mediaController.dispatchMediaEvent(MediaControllerEventTypes.ENDED);
    }

    public synchronized void setPlayerListener(SynchronizerPlayerListener listener) {
        playerListener = listener;
    }

    public synchronized void setVideoListener(SynchronizerVideoListener listener) {
        videoListener = listener;
    }

    public void destroy() {
        // The thread is quit first, then started is cleared so update holds the clock.
        thread.quit();
        synchronized (this) {
            started = false;
            update();
        }
    }

    /** The AV player, which carries out the seeks the synchronizer starts. */
    public interface SynchronizerPlayerListener {
        boolean startSeeking(long time, SeekCallBack callback);

        boolean startVideoSeeking(long time, SeekCallBack callback);

        boolean startAudioSeeking(long time, SeekCallBack callback);

        void onSeekComplete();
    }

    /** The video player: told to go on, or to drop what its decoder holds. */
    public interface SynchronizerVideoListener {
        void clean();

        void onSynchroEvent();
    }
}
