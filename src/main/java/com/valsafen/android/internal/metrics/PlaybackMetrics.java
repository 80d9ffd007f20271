package com.valsafen.android.internal.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;
import com.valsafen.android.api.metrics.Metrics;

/**
 * Implements Metrics with fixed values: every getter returns zero except getBufferedSegments,
 * which returns the one BufferedSegmentCounts created with this object, itself reporting zero
 * audio and video segments.
 */
public final class PlaybackMetrics implements Metrics {
    private final BufferedSegmentCounts bufferedSegments = new BufferedSegmentCounts();

    @Override
    public BufferedSegments getBufferedSegments() {
        return bufferedSegments;
    }

    @Override
    public long getCorruptedVideoFrames() {
        return 0;
    }

    @Override
    public double getCurrentBandwidthEstimate() {
        return 0.0d;
    }

    @Override
    public long getDroppedVideoFrames() {
        return 0;
    }

    @Override
    public long getTotalBytesLoaded() {
        return 0;
    }

    @Override
    public long getTotalVideoFrames() {
        return 0;
    }
}
