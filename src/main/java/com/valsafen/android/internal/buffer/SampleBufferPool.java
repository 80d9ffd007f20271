/*
 * Fronts one SampleBuffer per media type and keeps the AVSynchronizer informed of its state.
 * addSample drops samples outside the bounds from setTimeBounds, tags each accepted sample with
 * the current codec, enforces maxBufferDuration on totalLength and maxSpan on the time span by
 * discarding rendered content, and rebuilds the buffer when a sample is discontinuous. After most
 * changes, updateSourceRange pushes the span and latency to the synchronizer and calls the
 * subclass's notifyChanged. Pools that are not video also own a LatencyCompensator that
 * queueSample and dequeueSample pass through. Mutating entry points synchronize on the pool and
 * call SampleBuffer's unsynchronized methods.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.android.internal.codec.CodecData;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.List;

/**
 * This abstract class is used to store, consume and provide samples.
 */
public abstract class SampleBufferPool implements TrackBuffer, SampleSource, SampleQueue {

    /**
     * Margin used when deciding whether a removal covers or misses the whole buffer, and when
     * picking which rendered samples discardRange may drop.
     */
    public static final long TOLERANCE_US = 100_000;
    /**
     * Subtracted from the lower time bound and from both ends in isInBufferRange.
     */
    public static final long SEEK_MARGIN_US = 1000;
    public static final long REMOVE_MARGIN_US = 1000;

    /**
     * Set on every accepted sample; SampleBuffer.seekToTime treats a change of this reference as a
     * break between sync groups.
     */
    public CodecData codecData;

    public final String mediaType;
    public String tag = "SampleBufferPool";

    public final AVSynchronizer synchronizer;
    /**
     * Created only for pools that are not video, and null otherwise; the pass-through methods
     * check for null.
     */
    public LatencyCompensator latencyCompensator;
    /**
     * Limit on the buffer's totalLength above which addSample starts discarding.
     */
    public final long maxBufferDuration;
    /**
     * Limit on endTime - startTime passed to discardRange; the same 30_000_000 for every media
     * type.
     */
    public final long maxSpan;
    public final boolean isVideo;
    public final boolean isAudio;
    public SampleBuffer sampleBuffer;
    /**
     * addSample ignores samples outside lowerBound to upperBound; both are set through
     * setTimeBounds.
     */
    public long lowerBound = 0L;
    public long upperBound = Long.MAX_VALUE;

    /**
     * isVideo picks the limits, any media type that is not video gets a LatencyCompensator, and
     * the tag suffix is _A only when isAudio.
     */
    public SampleBufferPool(String mediaType, AVSynchronizer synchronizer) {
        this.mediaType = mediaType;
        this.synchronizer = synchronizer;

        isVideo = BufferConfig.isVideo(mediaType);
        isAudio = BufferConfig.isAudio(mediaType);
        if (isVideo) {
            this.maxBufferDuration = BufferConfig.getVideoMaxBufferSize();
            this.maxSpan = 30_000_000L;
        } else {
            this.latencyCompensator = new LatencyCompensator(synchronizer);
            this.maxBufferDuration = BufferConfig.getAudioMaxBufferSize();
            this.maxSpan = 30_000_000L;
        }

        codecData = null;
        createBuffer();
        tag += (isAudio ? "_A" : "_V");
    }

    /**
     * The new buffer is AUDIO when isAudio and VIDEO otherwise; replacing the instance drops all
     * content and the read cursor.
     */
    public final void createBuffer() {
        sampleBuffer = new SampleBuffer(isAudio ? SampleBuffer.TrackType.AUDIO : SampleBuffer.TrackType.VIDEO);
    }

    public boolean isAudioTrack() {
        return isAudio;
    }

    @Override
    public synchronized void clean() {
        resetBuffer();
    }

    /**
     * Tells the synchronizer this track's data is gone and, for non-video pools, clears the
     * compensator before publishing the empty range.
     */
    public final void resetBuffer() {
        createBuffer();
        if (isVideo) {
            synchronizer.removeVideo();
        } else {
            latencyCompensator.reset();
            synchronizer.removeAudio();
        }
        updateSourceRange();
    }

    /**
     * Samples outside the bounds report RESULT_OK without being stored. A sample that cannot get
     * space returns RESULT_GAP and is not stored.
     */
    public synchronized int addSample(Sample sample) {
        if (isOutOfRange(sample)) {
            return RESULT_OK;
        }
        sample.setTrack(codecData);
        long sampleSize = sample.getSize();

        // check if buffer has enough size to enqueue sample in
        // TODO: Check new buffer state after cleanning??
        if (sampleBuffer.getTotalLength() > maxBufferDuration) {
            // Asks for at least the new sample's size to be freed from already-read content.
            if (!sampleBuffer.discardUntil(sampleSize)) {
                // Cannot free enough space for a sample.
                updateSourceRange();
                return RESULT_GAP;
            }
        }

        // check span between first and last sample in buffer and remove old content if we reach limit
        if (maxSpan > 0) {
            // Only samples decoding more than TOLERANCE_US before the synchronizer's current time
            // count as rendered and may be dropped.
            sampleBuffer.discardRange(maxSpan, synchronizer.getCurrentTime() - TOLERANCE_US);
        }

        int result = sampleBuffer.addSample(sample);
        switch (result) {
            // A sample that cannot join the buffer restarts it from that sample; adding to an
            // empty buffer always returns RESULT_OK.
            case RESULT_DISCONTINUITY: {
                resetBuffer();
                result = sampleBuffer.addSample(sample);
                break;
            }

            case RESULT_DROPPED: {
                // TODO: In which case sample would be dropped in here?
                result = RESULT_OK;
                break;
            }

            case RESULT_OK: {
                // do nothing
            }
        }
        updateSourceRange();

        return result;
    }

    public synchronized void addPaddingSample() {
        sampleBuffer.appendPadding();
    }

    @Override
    public synchronized Sample nextSample() {
        Sample sample = sampleBuffer.readSample();
        // Reports a latency of 0 when nothing was left to read.
        updateLatencyMetric(sample == null);
        // For video, the synchronizer also gets the new latency after each read, because
        // readSample moved currentTime.
        if (isVideo && sample != null) {
            synchronizer.setVideoLatency(sampleBuffer.getLatency());
        }
        return sample;
    }

    @Override
    public synchronized List<Long> getTimestamps() {
        return sampleBuffer.buildTimestamps();
    }

    public final long getBufferedLength() {
        return sampleBuffer.getTotalLength();
    }

    @Override
    public Sample dequeueSample() {
        // Returns null for video pools, which have no compensator.
        return latencyCompensator != null ? latencyCompensator.dequeueSample() : null;
    }

    public final void reportQualityChange() {
        if (isAudio) {
            HespMetricsCollector.getCollector().increaseQualityChangeAudio();
        } else {
            HespMetricsCollector.getCollector().increaseQualityChangeVideo();
        }
    }

    public final void reportRemoveCall() {
        if (isAudio) {
            HespMetricsCollector.getCollector().increaseRemoveDataAudioCalls();
        } else {
            HespMetricsCollector.getCollector().increaseRemoveDataVideoCalls();
        }
    }

    /**
     * An empty buffer publishes -1 for both ends and a latency of 0.
     */
    public final void updateSourceRange() {
        if (isAudio) {
            synchronizer.setAudioSourceRange(sampleBuffer.getStartTime(), sampleBuffer.getEndTime());
            synchronizer.setAudioSourceLatency(sampleBuffer.getLatency());
        } else {
            synchronizer.setVideoSourceRange(sampleBuffer.getStartTime(), sampleBuffer.getEndTime());
            synchronizer.setVideoLatency(sampleBuffer.getLatency());
        }
        notifyChanged();
    }


    /**
     * Called after every range update so subclasses can react to the changed buffer.
     */
    public abstract void notifyChanged();

    /**
     * A sample starting before lowerBound is dropped only if it also ends by it; others are
     * dropped when they decode at or after upperBound. Example: with lowerBound 10_000_000,
     * presentation time 9_980_000 and duration 40_000 end at 10_020_000, so the sample is kept.
     */
    public final boolean isOutOfRange(Sample sample) {
        return sample.getPresentationTime() < lowerBound
                ? sample.getPresentationTime() + sample.getDuration() <= lowerBound
                : sample.getDecodeTime() >= upperBound;
    }

    /**
     * True when the removal reaches within TOLERANCE_US of both buffer ends, so little would
     * remain.
     */
    public final boolean overlapsBuffer(long removeStart, long removeEnd, SampleBuffer buffer) {
        return buffer.hasSamples() && removeStart < buffer.getStartTime() + TOLERANCE_US && removeEnd > buffer.getEndTime() - TOLERANCE_US;
    }

    @Override
    public void stop() {
        if (latencyCompensator != null) {
            latencyCompensator.reset();
        }
    }

    @Override
    public void destroy() {
        clean();
    }

    /**
     * True for an empty buffer, or for a removal ending before startTime + TOLERANCE_US or
     * starting after endTime - TOLERANCE_US.
     */
    public final boolean isOutsideBuffer(long removeStart, long removeEnd, SampleBuffer buffer) {
        return !buffer.hasSamples() || removeStart > buffer.getEndTime() - TOLERANCE_US || removeEnd < buffer.getStartTime() + TOLERANCE_US;
    }

    @Override
    public void flush() {
        if (latencyCompensator != null) {
            latencyCompensator.stop();
        }
    }

    /**
     * overlapsBuffer is tested before isOutsideBuffer, so a range covering the buffer resets it.
     * An empty buffer or a reversed range also resets, a missed buffer stays unchanged, and any
     * other range removes exactly, clearing the compensator if nothing is left.
     */
    @Override
    public synchronized void removeRange(long start, long end) {
        Logger.logInfo(tag, "Calling remove: " + (start / 1_000) + "  " + (end / 1_000));
        reportRemoveCall();

        if (!sampleBuffer.hasSamples() || end <= start || overlapsBuffer(start, end, sampleBuffer)) {
            // completely remove content
            resetBuffer();
        } else if (isOutsideBuffer(start, end, sampleBuffer)) {
            // do nothing
            updateSourceRange();
            return;
        } else {
            if (sampleBuffer.hasSamples()) {
                sampleBuffer.removeTimeRange(start, end);
            }

            if (latencyCompensator != null && !sampleBuffer.hasSamples()) {
                latencyCompensator.reset();
            }

            updateSourceRange();
        }
    }

    /**
     * Example: start 5_000_000 and end 9_000_000 give bounds 4_999_000 and 9_001_000; an end too
     * close to Long.MAX_VALUE to add the margin is set to Long.MAX_VALUE.
     */
    public synchronized void setTimeBounds(long start, long end) {
        lowerBound = start - SEEK_MARGIN_US;
        upperBound = end;
        if (upperBound < Long.MAX_VALUE - SEEK_MARGIN_US) {
            upperBound += REMOVE_MARGIN_US;
        } else {
            upperBound = Long.MAX_VALUE;
        }
    }

    /**
     * The compensator is cleared only when the seek succeeds; the range is republished either way.
     */
    @Override
    public synchronized long seekTo(long time) {
        Logger.logInfo(tag, "Start seeking to: " + time);
        long seekTime = sampleBuffer.seekToTime(time);
        if (seekTime != -1 && latencyCompensator != null) {
            latencyCompensator.reset();
        }
        updateSourceRange();
        return seekTime;
    }

    @Override
    public int queueSample(Sample sample) {
        // Video pools have no compensator and report RESULT_NO_SINK.
        return latencyCompensator != null ? latencyCompensator.submitSample(sample) : RESULT_NO_SINK;
    }

    /**
     * Compared by reference, so any new instance counts as a quality change; samples added
     * afterwards are tagged with it.
     */
    public synchronized void setCodec(CodecData codecData) {
        if (this.codecData != codecData) {
            reportQualityChange();
            this.codecData = codecData;
        }
    }

    /**
     * Both bounds are shifted down by SEEK_MARGIN_US, so a time just before startTime passes and
     * one within the margin of endTime fails.
     */
    public final boolean isInBufferRange(long positionInUs, SampleBuffer sampleBuffer) {
        return sampleBuffer.hasSamples()
                && positionInUs >= sampleBuffer.getStartTime() - SEEK_MARGIN_US
                && positionInUs <= sampleBuffer.getEndTime() - SEEK_MARGIN_US;
    }

    public final boolean isSampleInside(Sample sample, SampleBuffer sampleBuffer) {
        return isInBufferRange(sample.getDecodeTime(), sampleBuffer);
    }

    public final void updateLatencyMetric(boolean isBufferEmpty) {
        long latency = isBufferEmpty ? 0L : sampleBuffer.getLatency();
        if (isAudio) {
            HespMetricsCollector.getCollector().updateAudioLatency(latency);
        } else {
            HespMetricsCollector.getCollector().updateVideoLatency(latency);
        }
    }

    /**
     * The pool serves as its own sink.
     */
    @Override
    public SampleQueue getSink() {
        return this;
    }

    @Override
    public SampleBufferPool getPool() {
        return this;
    }

}
