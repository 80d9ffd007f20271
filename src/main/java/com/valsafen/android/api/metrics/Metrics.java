package com.valsafen.android.api.metrics;

import androidx.annotation.NonNull;

/**
 * Playback measurements of a player.
 */
public interface Metrics {

    /**
     * @return the amounts of buffered segments.
     */
    @NonNull
    BufferedSegments getBufferedSegments();

    /**
     * @return the number of corrupted video frames.
     */
    long getCorruptedVideoFrames();

    /**
     * @return the estimated bandwidth in bits per second.
     */
    double getCurrentBandwidthEstimate();

    /**
     * @return the number of dropped video frames.
     */
    long getDroppedVideoFrames();

    /**
     * @return the number of bytes loaded.
     */
    long getTotalBytesLoaded();

    /**
     * @return the number of video frames decoded.
     */
    long getTotalVideoFrames();
}
