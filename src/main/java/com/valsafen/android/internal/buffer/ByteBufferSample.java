/*
 * Marks a video sample built from a ByteBuffer as always needing a timing update; construction
 * passes every argument straight to VideoSample.
 */
package com.valsafen.android.internal.buffer;

import java.nio.ByteBuffer;

public class ByteBufferSample extends VideoSample {

    public ByteBufferSample(long decodeTime, ByteBuffer buffer, long duration, long presentationTime) {
        super(decodeTime, buffer, duration, presentationTime);
    }

    @Override
    public boolean needsTimingUpdate() {
        return true;
    }
}
