/*
 * Base playback loop shared by the audio and video players, each running its own PlayerThread
 * created in start(). The thread loop is driven by AV_PLAY_PAUSED_EVENT messages: each one runs
 * processPlay, which renders available output, collects decoder results, fetches the next sample
 * from the track's pool and feeds it to the Decoder. Subclasses supply rendering, pacing,
 * no-sample and end-of-stream handling through the abstract hooks. New samples, synchronizer
 * events and seeks re-post the event to wake the loop, while pause removes it so the loop stops.
 * State moves between PAUSE, PLAY and SEEK until destroy sets STOP.
 */
package com.valsafen.mediacodec.playerext;

import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.buffer.TrackBuffer;
import com.valsafen.android.internal.buffer.SampleSource;

/*
Diagram state
START -> PAUSE -> PLAY -> PAUSE -> STOP
         ^         |
        SEEK <------
 */

abstract class AbstractPlayer implements PlayerConstants, PlayerThread.PlayerThreadListener, TrackBuffer.SamplesAddedListener {

    private final int thread_priority;
    private final String TAG;
    protected PlayerThread thread;
    /**
     * Written under the object lock by the command methods but read on the player thread without
     * it; volatile makes changes visible there.
     */
    volatile int player_state;
    /**
     * Set by flush(), which can run outside the player thread; the next loop pass consumes it and
     * discards the sample in hand.
     */
    private boolean flushed;
    /**
     * When true, the loop keeps decoding and rendering even while paused. The audio player always
     * renders regardless of this flag.
     */
    boolean shouldOutput;
    AVSynchronizer synchronizer;
    SampleSource sampleSource;
    private Sample currentSample;
    Decoder hespDecoder;

    AbstractPlayer(Decoder decoder, AVSynchronizer synchronizer, TrackBuffer trackInfo, int priority, String tag) {
        TAG = tag;
        thread_priority = priority;
        this.synchronizer = synchronizer;
        trackInfo.setListener(this);
        sampleSource = trackInfo.getPool();
        currentSample = null;
        hespDecoder = decoder;
        shouldOutput = false;
        player_state = AV_PAUSE_STATE;
        // The thread stays null until start(), so lock, unlock, pause, play, seek and destroy all
        // require start() to have run.
        thread = null;
    }

    private boolean isStateForDestroyCommand() {
        return (player_state != AV_STOP_STATE);
    }

    private boolean isStateForPauseCommand() {
        return (player_state == AV_PLAY_STATE);
    }

    private boolean isStateForPlayCommand() {
        return (player_state == AV_PAUSE_STATE);
    }

    private boolean processDecodedResults() {
        if (hespDecoder.getDecodedResult() == Decoder.DECODER_OK) {
            return true;
        }
        return false;
    }

    /**
     * AV_OK consumes the sample. DECODER_SURFACE keeps it for retry unless the synchronizer
     * reports it handled. DECODER_SYNCHRO and DECODER_TIMEOUT drop the sample and re-post the loop
     * event. End of stream drops it and calls processStreamEnd. Any other code keeps the sample.
     */
    private boolean processDecodingSample() {
        switch (hespDecoder.decodeSample(currentSample)) {
        case AV_OK:
            currentSample = null;
            return true;
        case Decoder.DECODER_SURFACE:
            handleSurfaceInvalid(currentSample);
            return true;
        case Decoder.DECODER_SYNCHRO:
        case Decoder.DECODER_TIMEOUT:
            currentSample = null;
            thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
            return false;
        case Decoder.DECODER_STREAM_END:
            currentSample = null;
            processStreamEnd();
            return false;
        }
        return false;
    }

    private void processPlay() {
        // The pass right after a flush does no work other than clearing the flag and dropping the
        // pre-flush sample, so stale data never reaches the flushed decoder.
        if(flushed) {
            flushed = false;
            currentSample = null;
            return;
        }
        // Audio output is rendered in every state; video only while playing, seeking, or when
        // shouldOutput is set.
        if(isAudio() || isStateForPlaying() || shouldOutput) {
            processRender();
        }
        processDecodedResults();
        // A sample that was not consumed, for example after a surface error, is retried before a
        // new one is taken from the pool.
        if(currentSample == null) {
            currentSample = sampleSource.nextSample();
        }
        if(currentSample != null) {
            processDecodingSample();
            processDelay();
        }
        else {
            processNoSamples();
        }
    }

    private boolean processRender() {
        if(hespDecoder.hasOutput()) {
            if (renderSample() == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs only once, because it sets STOP first. The decoder itself is destroyed later in onQuit
     * on the player thread.
     */
    public synchronized void destroy() {
        if(isStateForDestroyCommand()) {
            player_state = AV_STOP_STATE;
            performDestroy();
            thread.quit();
        }
    }

    /**
     * Not synchronized: the flag is raised before the decoder is flushed, so the loop drops its
     * pending sample on the next pass.
     */
    public void flush() {
        flushed = true;
        hespDecoder.flush();
    }

    @Override
    public void handleMessage(int message) {
        switch (message) {
        case AV_PLAY_PAUSED_EVENT:
            processPlay();
            break;
        }
    }

    boolean isStateForPlaying() {
        return (player_state == AV_PLAY_STATE || player_state == AV_SEEK_STATE);
    }

    protected boolean isStateForSeekCommand() {
        return(player_state == AV_PLAY_STATE || player_state == AV_PAUSE_STATE || player_state == AV_SEEK_STATE);
    }

    /**
     * Runs the subclass hook before locking the player thread; unlock() reverses the order.
     */
    public void lock() {
        performLock();
        thread.lock();
    }

    @Override
    public synchronized void onQuit() {
        hespDecoder.destroy();
        if(isVideo())
            Logger.logInfo(TAG, "Destroy video decoder");
        else
            Logger.logInfo(TAG, "Destroy audio decoder");
        player_state = AV_STOP_STATE;
    }

    @Override
    public void onSamplesAdded(boolean added) {
        // Wakes the loop only when output is wanted; while paused without shouldOutput, samples
        // just accumulate.
        if(isStateForPlaying() || shouldOutput) {
            thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
        }
    }

    public void onSynchroEvent() {
        thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
    }

    public synchronized void pause() {
        if (isStateForPauseCommand()) {
            performPause();
            player_state = AV_PAUSE_STATE;
            // Removing the queued event stops the loop after the current pass.
            thread.removeMessage(AV_PLAY_PAUSED_EVENT);
        }
    }

    protected void performPause() {}

    /**
     * Drops the pending sample and enters SEEK, which isStateForPlaying treats like PLAY, then
     * kicks the loop.
     */
    protected void performSeek() {
        currentSample = null;
        player_state = AV_SEEK_STATE;
        thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
    }

    public synchronized void play() {
        if (isStateForPlayCommand()) {
            performPlay();
            player_state = AV_PLAY_STATE;
            thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
        }
    }

    protected void performPlay() {}

    protected void handleSurfaceInvalid(Sample sample) {
        if(synchronizer.handleInvalidSurface(sample))
            currentSample = null;
    }

    public synchronized void seek() {
        if (isStateForSeekCommand()) {
            performSeek();
        }
    }

    /**
     * Creates the thread at most once; the thread name adds the suffix "_V" for video or "_A" for
     * audio to the tag.
     */
    protected void start() {
        if (thread == null) {
            thread = new PlayerThread(this, thread_priority,TAG + (isVideo() ? "_V" : "_A"));
            thread.start();
            if(isVideo())
                Logger.logInfo(TAG, "Create video PlayerThread");
            else
                Logger.logInfo(TAG, "Create audio PlayerThread");
        }
    }

    @Override
    public void onStart() {
    }

    protected void performLock() {

    }

    protected void performUnlock() {

    }

    public void unlock() {
        performUnlock();
        thread.unlock();
    }

    protected void performDestroy() {

    }

    abstract void processDelay();

    abstract void processStreamEnd();

    protected abstract boolean processNoSamples();

    protected abstract int renderSample();

    abstract boolean isAudio();

    abstract boolean isVideo();

    abstract void seekFinished();

}
