/*
 * Reports zero buffered audio segments and zero buffered video segments on every call.
 */
package com.valsafen.android.internal.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;

public final class BufferedSegmentCounts implements BufferedSegments {
    @Override
    public long getAmountOfBufferedAudioSegments() {
        return 0;
    }

    @Override
    public long getAmountOfBufferedVideoSegments() {
        return 0;
    }
}
