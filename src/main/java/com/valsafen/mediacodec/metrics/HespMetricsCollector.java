package com.valsafen.mediacodec.metrics;

import com.valsafen.android.internal.stats.RunningAverage;

/**
 * Collects the player's media metrics; one collector for the whole player.
 */
public final class HespMetricsCollector {
    private static final HespMetricsCollector collector = new HespMetricsCollector();

    private final RunningAverage readTimeMs = new RunningAverage();

    private HespMetricsCollector() {
    }

    public static HespMetricsCollector getCollector() {
        return collector;
    }

    /** Adds the time one chunk of a response took to read. */
    public synchronized void updateReadTimeMs(long timeMs) {
        readTimeMs.addSample(timeMs);
    }
}
