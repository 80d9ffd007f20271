/*
 * One instance, created when the class loads, gathers the pipeline's counts and latest
 * measurements for the whole process. Counts and latencies share one long array indexed by the
 * constants, while the read-time average and the playback rate sit in their own fields. Every
 * method is synchronized on the instance, so a snapshot never mixes values from before and after a
 * concurrent update. getMediaMetrics clones the array into a MediaMetrics, which reads it back by
 * the same indices. resetMetrics clears only the array.
 */
package com.valsafen.mediacodec.metrics;

import com.valsafen.android.internal.stats.RunningAverage;

/**
 * Collects the player's media metrics; one collector for the whole player.
 */
public final class HespMetricsCollector {
    private static final HespMetricsCollector collector = new HespMetricsCollector();

    /**
     * Slot indices into counters. COUNT sizes the array and must stay one past the highest index,
     * because MediaMetrics reads every slot by these names. AUDIO_LATENCY, AUDIO_LATENCY_DECODED
     * and VIDEO_LATENCY hold the last value set, not a running count.
     */
    static final int SEEKS = 0, FRAMES_PLAYED = 1, FRAMES_DROPPED = 2, VIDEO_RESETS = 3, VIDEO_REINITS = 4,
            AUDIO_RESETS = 5, QUALITY_AUDIO = 6, QUALITY_VIDEO = 7, REMOVES_AUDIO = 8, REMOVES_VIDEO = 9,
            AUDIO_LATENCY = 10, AUDIO_LATENCY_DECODED = 11, VIDEO_LATENCY = 12, COUNT = 13;

    private final RunningAverage readTimeMs = new RunningAverage();
    /**
     * Counts and overwritten latencies share one array, so a single clone captures them all
     * together.
     */
    private final long[] counters = new long[COUNT];
    private double playbackRate = 1.0;

    /**
     * The constructor is private, so getCollector is the only way to reach the collector.
     */
    private HespMetricsCollector() {
    }

    public static HespMetricsCollector getCollector() {
        return collector;
    }

    /** Adds the time one chunk of a response took to read. */
    public synchronized void updateReadTimeMs(long timeMs) {
        readTimeMs.addSample(timeMs);
    }

    public synchronized void increaseSeekNumber() { counters[SEEKS]++; }

    public synchronized void increaseVideoFramesPlayed() { counters[FRAMES_PLAYED]++; }

    public synchronized void increaseVideoFramesDropped() { counters[FRAMES_DROPPED]++; }

    public synchronized void increaseVideoDecoderResets() { counters[VIDEO_RESETS]++; }

    public synchronized void increaseVideoDecoderReinits() { counters[VIDEO_REINITS]++; }

    public synchronized void increaseAudioDecoderResets() { counters[AUDIO_RESETS]++; }

    public synchronized void increaseQualityChangeAudio() { counters[QUALITY_AUDIO]++; }

    public synchronized void increaseQualityChangeVideo() { counters[QUALITY_VIDEO]++; }

    public synchronized void increaseRemoveDataAudioCalls() { counters[REMOVES_AUDIO]++; }

    public synchronized void increaseRemoveDataVideoCalls() { counters[REMOVES_VIDEO]++; }

    /** Buffered audio ahead of the audio output, in microseconds. */
    public synchronized void updateAudioLatency(long latency) { counters[AUDIO_LATENCY] = latency; }

    /** Decoded audio waiting for the audio output, in microseconds. */
    public synchronized void updateAudioLatencyDecoded(long latency) { counters[AUDIO_LATENCY_DECODED] = latency; }

    /** Buffered video ahead of the decoder, in microseconds. */
    public synchronized void updateVideoLatency(long latency) { counters[VIDEO_LATENCY] = latency; }

    /**
     * The rate is kept outside counters, so resetMetrics leaves it as it is.
     */
    public synchronized void updatePlaybackRateMetrics(double rate) { playbackRate = rate; }

    public synchronized MediaMetrics getMediaMetrics() {
        // The clone keeps the snapshot fixed while counting goes on. Taking it under the lock
        // keeps every value from the same moment.
        return new MediaMetrics(counters.clone(), playbackRate, readTimeMs.getAverage());
    }

    public synchronized void resetMetrics() {
        // This zeroes counts and latencies only. For example, after updatePlaybackRateMetrics(1.5)
        // and a reset, the next snapshot still reports rate 1.5 and the old read-time average.
        java.util.Arrays.fill(counters, 0);
    }
}
