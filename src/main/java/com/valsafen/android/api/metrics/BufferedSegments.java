package com.valsafen.android.api.metrics;

/**
 * The amounts of buffered audio and video segments.
 */
public interface BufferedSegments {

    long getAmountOfBufferedAudioSegments();

    long getAmountOfBufferedVideoSegments();
}
