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

    MediaMetrics(long[] counters, double playbackRate, double averageReadTimeMs) {
        this.seekNumber = counters[0];
        this.videoFramesPlayed = counters[1];
        this.videoFramesDropped = counters[2];
        this.videoDecoderResets = counters[3];
        this.videoDecoderReinits = counters[4];
        this.audioDecoderResets = counters[5];
        this.qualityChangesAudio = counters[6];
        this.qualityChangesVideo = counters[7];
        this.removeDataAudioCalls = counters[8];
        this.removeDataVideoCalls = counters[9];
        this.audioLatency = counters[10];
        this.audioLatencyDecoded = counters[11];
        this.videoLatency = counters[12];
        this.playbackRate = playbackRate;
        this.averageReadTimeMs = averageReadTimeMs;
    }
}
