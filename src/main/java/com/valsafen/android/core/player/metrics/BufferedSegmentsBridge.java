/*
 * Extends BufferedSegments with counts of buffered audio and video segments.
 */
package com.valsafen.android.core.player.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;

public interface BufferedSegmentsBridge extends BufferedSegments {

    long getAmountOfBufferedAudioSegments();

    long getAmountOfBufferedVideoSegments();

}
