/*
 * Extends Metrics with bandwidth, frame and byte counters, and a buffered segments view typed as
 * its bridge interface.
 */
package com.valsafen.android.core.player.metrics;

import com.valsafen.android.api.metrics.Metrics;

public interface MetricsBridge extends Metrics {

    double getCurrentBandwidthEstimate();

    long getTotalVideoFrames();

    long getDroppedVideoFrames();

    long getTotalBytesLoaded();

    long getCorruptedVideoFrames();

    BufferedSegmentsBridge getBufferedSegments();

}
