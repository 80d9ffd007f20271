/*
 * An immutable snapshot, built only inside this package from the collector's cloned counter array.
 * Each long field is copied from the slot named by a HespMetricsCollector index constant. The
 * playback rate and the average read time come in as separate arguments. Adding a metric therefore
 * needs a new constant and slot in the collector, a field here and a matching assignment.
 */
package com.valsafen.mediacodec.metrics;

/**
 * The media pipeline's counters and latest measurements at one moment; latencies in microseconds.
 */
public final class MediaMetrics {
    public final long seekNumber;
    public final double playbackRate;
    public final long videoFramesPlayed;
    public final long videoFramesDropped;
    public final long videoDecoderResets;
    public final long videoDecoderReinits;
    public final long audioDecoderResets;
    public final long qualityChangesAudio;
    public final long qualityChangesVideo;
    public final long removeDataAudioCalls;
    public final long removeDataVideoCalls;
    public final long audioLatency;
    public final long audioLatencyDecoded;
    public final long videoLatency;
    public final double averageReadTimeMs;

    /**
     * The array must have at least COUNT entries, or a read throws ArrayIndexOutOfBoundsException.
     * Only the values are copied and the array itself is not kept, so later changes to it do not
     * reach this snapshot.
     */
    MediaMetrics(long[] counters, double playbackRate, double averageReadTimeMs) {
        this.seekNumber = counters[HespMetricsCollector.SEEKS];
        this.videoFramesPlayed = counters[HespMetricsCollector.FRAMES_PLAYED];
        this.videoFramesDropped = counters[HespMetricsCollector.FRAMES_DROPPED];
        this.videoDecoderResets = counters[HespMetricsCollector.VIDEO_RESETS];
        this.videoDecoderReinits = counters[HespMetricsCollector.VIDEO_REINITS];
        this.audioDecoderResets = counters[HespMetricsCollector.AUDIO_RESETS];
        this.qualityChangesAudio = counters[HespMetricsCollector.QUALITY_AUDIO];
        this.qualityChangesVideo = counters[HespMetricsCollector.QUALITY_VIDEO];
        this.removeDataAudioCalls = counters[HespMetricsCollector.REMOVES_AUDIO];
        this.removeDataVideoCalls = counters[HespMetricsCollector.REMOVES_VIDEO];
        this.audioLatency = counters[HespMetricsCollector.AUDIO_LATENCY];
        this.audioLatencyDecoded = counters[HespMetricsCollector.AUDIO_LATENCY_DECODED];
        this.videoLatency = counters[HespMetricsCollector.VIDEO_LATENCY];
        this.playbackRate = playbackRate;
        this.averageReadTimeMs = averageReadTimeMs;
    }
}
