package com.valsafen.android.internal.metrics;

import androidx.annotation.NonNull;

import com.valsafen.android.api.metrics.BufferedSegments;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.core.player.metrics.BufferedSegmentsBridge;
import com.valsafen.android.core.player.metrics.MetricsBridge;

/**
 * The {@link Metrics} of a player whose core measures them, read from the core's bridge.
 */
public final class MetricsBridgeAdapter implements Metrics {
    private final MetricsBridge metricsBridge;

    public MetricsBridgeAdapter(@NonNull MetricsBridge metricsBridge) {
        this.metricsBridge = metricsBridge;
    }

    /**
     * @return the amounts of buffered segments the core counts now, kept as they are at this call.
     */
    @NonNull
    @Override
    public BufferedSegments getBufferedSegments() {
        BufferedSegmentsBridge bufferedSegments = metricsBridge.getBufferedSegments();
        return new BufferedSegmentsSnapshot(
            bufferedSegments.getAmountOfBufferedAudioSegments(),
            bufferedSegments.getAmountOfBufferedVideoSegments()
        );
    }

    @Override
    public long getCorruptedVideoFrames() {
        return metricsBridge.getCorruptedVideoFrames();
    }

    @Override
    public double getCurrentBandwidthEstimate() {
        return metricsBridge.getCurrentBandwidthEstimate();
    }

    @Override
    public long getDroppedVideoFrames() {
        return metricsBridge.getDroppedVideoFrames();
    }

    @Override
    public long getTotalBytesLoaded() {
        return metricsBridge.getTotalBytesLoaded();
    }

    @Override
    public long getTotalVideoFrames() {
        return metricsBridge.getTotalVideoFrames();
    }
}
