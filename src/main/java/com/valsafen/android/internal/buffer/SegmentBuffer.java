/*
 * Turns incoming media chunks for one audio or video track into samples in the inherited sample
 * buffer. appendSample(InputChunk) queues chunks and wakes a dedicated BufferThread, which calls
 * isReady on the head chunk. Init data is collected through StateChecker and parsed by InitParser
 * into a single track and codec. Media data goes to SampleReader, whose parsed samples come back
 * through appendSample(Sample). Each processed chunk is removed with a per-stream callback; an
 * abort fails the queued chunks, and the thread then resets parser state and arms replay of the
 * stored init chunk.
 */
package com.valsafen.android.internal.buffer;

import android.media.MediaFormat;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.android.internal.util.OutputGate;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.codec.CodecData;
import com.valsafen.android.internal.t2.InitParser;
import com.valsafen.android.internal.codec.MediaFormatFactory;
import com.valsafen.android.internal.t2.SampleReader;
import com.valsafen.android.internal.t2.StateChecker;
import com.valsafen.android.internal.t2.TrackDescriptor;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ProgressEvent;
import com.valsafen.mediacodec.playerext.AVSynchronizer;
import com.valsafen.mediacodec.playerext.PlayerThread;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SegmentBuffer extends SampleBufferPool implements SampleReader.SampleReaderListener {
    public static final String TAG = "PlayerSegmentBuffer";

    public final EventDispatcher eventDispatcher;
    public final DrmRequestEventHelper drmEventHelper;
    /**
     * Pending chunks in arrival order. The head is the chunk being processed and stays queued
     * until completeChunk removes it.
     */
    public final List<InputChunk> queue = new ArrayList<>();

    /**
     * A detached copy of the latest init segment, re-queued ahead of the first media chunk that
     * arrives after an abort so that parsing can start again.
     */
    public InputChunk restartChunk;
    public boolean restartPending;
    public SampleReader sampleReader;
    public InitParser initParser;
    public StateChecker stateChecker;
    public boolean aborted;
    public boolean destroyed;
    public final BufferThread bufferThread;
    public Map<Long, TrackDescriptor> trackDescriptors;
    public final OutputGate outputGate;

    public TrackBuffer.SamplesAddedListener listener;
    /**
     * Set when appendSample(Sample) rejects a sample for any reason except a gap; cleared at the
     * start of isReady and on each accepted sample.
     */
    public boolean parseFailed;

    @Override
    public boolean isReady() {
        // Runs on the buffer thread and handles only the head chunk; completeChunk schedules the
        // next one.
        InputChunk inputChunk = peekChunk();
        if (inputChunk == null) {
            return false;
        }
        parseFailed = false;
        // Empty chunk marks the end of the stream
        if (inputChunk.isEmpty()) {
            // Padding marks the end in the sample buffer, and the empty chunk completes as a
            // success.
            addPaddingSample();
            completeChunk(true);
            return true;
        }
        boolean isOk = true;
        try {
            // An init chunk restarts the state checker. Parsing waits until the checker reports
            // the init data complete, and any media data in the same chunk is then fed to the
            // sample reader.
            if (inputChunk.isInitSegment()) {
                stateChecker.reset();
                stateChecker.setInitChunk(inputChunk);
                if (stateChecker.isInitComplete()) {
                    isOk = parseInitSegment((InitSegmentChunk) inputChunk);
                    if (isOk) {
                        if (stateChecker.hasMediaData()) {
                            stateChecker.markMediaProcessed(inputChunk);
                            isOk = feedSampleReader(inputChunk);
                        }
                        stateChecker.finishInit();
                    }
                }
            } else {
                if (stateChecker.isReadyForMedia()) {
                    isOk = feedSampleReader(inputChunk);
                } else if (stateChecker.hasFailed() || stateChecker.isWaiting()) {
                    isOk = !stateChecker.hasFailed();
                } else {
                    // Otherwise the media chunk is treated as more init data and accumulated until
                    // complete, then handled like an init chunk.
                    InitSegmentChunk chunk = stateChecker.accumulate(inputChunk);
                    if (stateChecker.isInitComplete()) {
                        isOk = parseInitSegment(chunk);
                        if (isOk) {
                            if (stateChecker.hasMediaData()) {
                                stateChecker.markMediaProcessed(inputChunk);
                                isOk = feedSampleReader(inputChunk);
                            }
                            stateChecker.finishInit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo(TAG, "Parsing input media exception: " + e);
            isOk = false;
        }
        // Because && binds tighter than ||, any failed step reports an error, while rejected
        // samples report one only when not aborted.
        if (!isOk || parseFailed && !aborted) {
            Logger.logInfo(TAG, "Parsing data error with state checker reset: " + (this.isVideo? "video" : "audio"));
            stateChecker.reset();
            this.reportParseError();
        }
        // The chunk is removed and its stream callback fired whether or not parsing succeeded.
        completeChunk(isOk);
        return isOk;
    }

    public void scheduleProcessing() {
        this.bufferThread.sendProcessMessage();
    }

    public boolean isVideo() {
        return isVideo;
    }

    public SegmentBuffer(String trackType, EventDispatcher eventDispatcher, AVSynchronizer synchronizer, DrmRequestEventHelper drmEventHelper) {
        super(trackType, synchronizer);
        this.eventDispatcher = eventDispatcher;
        this.drmEventHelper = drmEventHelper;
        this.initParser = new InitParser(drmEventHelper);
        this.stateChecker = new StateChecker();
        this.aborted = false;
        this.destroyed = false;
        this.outputGate = new OutputGate();
        this.bufferThread = new BufferThread(trackType, TAG);
        this.bufferThread.start();
        this.restartPending = false;
    }

    public void markEndOfStream() {
        // A chunk with null data is the end-of-stream marker that isReady turns into a padding
        // sample.
        appendSample(new InputChunk(0, null, 0L));
    }

    public synchronized InputChunk peekChunk() {
        return !queue.isEmpty()? queue.get(0) : null;
    }

    /**
     * Blocks on the output gate, which the buffer thread signals after resetting parser state.
     * When already aborted or destroyed, requestAbort signals the gate directly.
     */
    public void abortAndWait() {
        Logger.logInfo(TAG, "Abort buffer start");
        requestAbort();
        outputGate.await();
        Logger.logInfo(TAG, "Abort buffer end");
    }

    public final synchronized void requestAbort() {
        if (destroyed || aborted) {
            outputGate.signal();
            return;
        }
        // Queued chunks are failed before the flag is set, and the thread is then woken to perform
        // the reset.
        failPendingChunks();
        aborted = true;
        this.bufferThread.sendProcessMessage();
    }

    public final synchronized void failPendingChunks() {
        for (InputChunk chunk : queue) {
            SharedCallbackHelper.getSharedListenerHelper().callback(chunk.getStreamId(), null);
        }
        queue.clear();
    }

    /**
     * Takes only the object monitor, not the buffer thread lock that removeRange also acquires.
     */
    public final synchronized void seekWhileLocked(long startRemove, long nextToRemove) {
        super.removeRange(startRemove, nextToRemove);
    }

    @Override
    public synchronized boolean appendSample(InputChunk inputChunk) {
        boolean isOk = true;
        // Each init chunk replaces the stored restart copy. The first media chunk after an abort
        // is preceded by that copy once, and restartPending is cleared either way.
        if (inputChunk.isInitSegment()) {
            restartChunk = inputChunk.copyDetached();
        } else if (restartPending  && restartChunk != null) {
                // Re-insert the stored chunk at the front after a restart
                queue.add(restartChunk);
        }
        restartPending = false;
        queue.add(inputChunk);
        schedulePending();
        reportProgress();
        return isOk;
    }

    public final void schedulePending() {
        this.bufferThread.sendProcessMessage();
    }

    @Override
    public synchronized void destroy() {
        if (!destroyed) {
            bufferThread.quit();
            failPendingChunks();
            clean();
            destroyed = true;
        }
    }

    @Override
    public void addPaddingSample() {
        if (this.isVideo) {
            synchronizer.setVideoEndOfStream();
        } else {
            synchronizer.setAudioEndOfStream();
        }
        synchronized (this) {
            sampleBuffer.appendPadding();
        }
        if (this.isVideo) {
            this.eventDispatcher.dispatchEvent(MediaControllerEventTypes.MARKENDVIDEO);
        } else {
            this.eventDispatcher.dispatchEvent(MediaControllerEventTypes.MARKENDAUDIO);
        }
        notifyListener();
    }

    public final void reportParseError() {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(new ErrorEvent(ErrorCode.MEDIA_LOAD_ERROR, "Unexpected error during parsing."));
        }
    }

    /**
     * The reader is created lazily from the current track descriptors, and parseInitSegment resets
     * it to null, so each new init segment gets a fresh reader. This always returns true; errors
     * surface as exceptions or rejected samples.
     */
    public final boolean feedSampleReader(InputChunk chunk) {
        if (sampleReader == null) {
            sampleReader = new SampleReader(trackDescriptors, isAudio, this, drmEventHelper);
        }
        sampleReader.parse(chunk.getData(), chunk.getTimestamp());
        return true;
    }

    public final void reportProgress() {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(new ProgressEvent(synchronizer.getCurrentTime()));
        }
    }

    public synchronized void completeChunk(boolean success) {
        // Removes the head chunk that isReady has just processed. A null message reports success
        // to the stream's listener, and remaining chunks reschedule processing.
        if (!queue.isEmpty()) {
            InputChunk segment = queue.get(0);
            queue.remove(0);
            SharedCallbackHelper.getSharedListenerHelper().callback(segment.getStreamId(), success? null : "Parsing segment ERROR");
            if (!queue.isEmpty()) {
                bufferThread.sendProcessMessage();
            }
        }
    }

    @Override
    public boolean appendSample(Sample sample) {
        // Samples parsed after an abort are dropped without counting as a parse failure.
        if (aborted) {
            return false;
        }
        int result = super.addSample(sample);
        // Accepting a sample clears the synchronizer's end-of-stream flag, so data appended after
        // padding resumes the stream.
        if (result == 0) {
            parseFailed = false;
            if (this.isVideo) {
                synchronizer.resetVideoEndOfStream();
            } else {
                synchronizer.resetAudioEndOfStream();
            }
            notifyListener();
            return true;
        }
        // a full buffer drops the sample (a gap), which is no parse failure
        parseFailed |= result != RESULT_GAP;
        return false;
    }

    public final boolean parseInitSegment(InitSegmentChunk chunk) {
        // Dropping the reader makes feedSampleReader build a new one from the new descriptors.
        sampleReader = null;
        Map<Long, TrackDescriptor> tracks = initParser.parseTracks(chunk.getData());
        trackDescriptors = tracks;
        if (tracks == null) {
            Logger.logInfo(TAG, "Init segment contains no tracks");
            return false;
        }
        Set<Long> trackIds = tracks.keySet();
        // Exactly one track is accepted, so zero or several tracks fail the init segment.
        if (trackIds.size() != 1) {
            Logger.logInfo(TAG, "Error wrong number of tracks: " + trackIds.size());
            return false;
        }
        TrackDescriptor track = trackDescriptors.get(trackIds.iterator().next());
        MediaFormat format = MediaFormatFactory.createFormat(track);
        if (format == null) {
            Logger.logInfo(TAG, "Creating format failed");
            return false;
        }
        updateDuration(track);
        super.setCodec(new CodecData(format));
        if (this.isVideo) {
            synchronizer.videoInitSegmentArrived();
        } else {
            synchronizer.audioInitSegmentArrived();
        }
        return true;
    }

    @Override
    public void removeRange(long start, long end) {
        // Takes the buffer thread lock first and then the object monitor, so removal does not
        // overlap with processing on the thread.
        bufferThread.lock();
        synchronized (this) {
            super.removeRange(start, end);
        }
        bufferThread.unlock();
    }

    public final void updateDuration(TrackDescriptor track) {
        // Uses the first nonzero value of track duration, media duration and the parser's overall
        // duration; if all three are zero, zero is passed on.
        long duration = track.getTrackDuration();
        if (duration == 0) {
            duration = track.getMediaDuration();
        }
        if (duration == 0) {
            duration = initParser.getDuration();
        }
        if (this.isVideo) {
            synchronizer.setVideoDuration(duration);
        } else {
            synchronizer.setAudioDuration(duration);
        }
    }

    @Override
    public synchronized void setListener(TrackBuffer.SamplesAddedListener listener) {
        this.listener = listener;
        // A non-null listener gets an immediate onSamplesAdded(true) call when it is set.
        if (listener != null) {
            listener.onSamplesAdded(true);
        }
    }

    public final synchronized void notifyListener() {
        TrackBuffer.SamplesAddedListener listener = this.listener;
        if (listener != null) {
            listener.onSamplesAdded(true);
        }
    }

    public class BufferThread extends PlayerThread {
        public BufferThread(String trackType, String tag) {
            // The thread name is the tag plus Aud or Vid, for example PlayerSegmentBufferAud.
            super(null, Thread.NORM_PRIORITY, tag + (BufferConfig.isAudio(trackType) ? "Aud" : "Vid"));
        }

        public void sendProcessMessage() {
            // Every wake-up uses message code 2222, the only code handleMessages acts on.
            this.removeAndSendMessage(2222);
        }

        @Override
        public void handleMessages(int message) {
            if (message == 2222) {
                // On the first process message after an abort, the parser and state checker are
                // replaced, restart replay is armed, and the waiting aborter is released before
                // the head chunk is processed.
                if (aborted) {
                    initParser = new InitParser(drmEventHelper);
                    stateChecker = new StateChecker();
                    aborted = false;
                    restartPending = true;
                    outputGate.signal();
                }
                isReady();
            }
        }
    }
}
