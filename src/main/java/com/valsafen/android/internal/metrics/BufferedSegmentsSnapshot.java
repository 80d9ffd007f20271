/*
 * An immutable pair of counts, set by the constructor and returned unchanged by the getters, so
 * the snapshot does not follow later changes in the buffer.
 */
package com.valsafen.android.internal.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;

/**
 * The amounts of buffered audio and video segments at one moment.
 */
public final class BufferedSegmentsSnapshot implements BufferedSegments {
    private final long amountOfBufferedAudioSegments;
    private final long amountOfBufferedVideoSegments;

    /**
     * The audio count comes first, then the video count; swapping the arguments would silently mix
     * up the two metrics.
     */
    public BufferedSegmentsSnapshot(long amountOfBufferedAudioSegments, long amountOfBufferedVideoSegments) {
        this.amountOfBufferedAudioSegments = amountOfBufferedAudioSegments;
        this.amountOfBufferedVideoSegments = amountOfBufferedVideoSegments;
    }

    @Override
    public long getAmountOfBufferedAudioSegments() {
        return amountOfBufferedAudioSegments;
    }

    @Override
    public long getAmountOfBufferedVideoSegments() {
        return amountOfBufferedVideoSegments;
    }
}
