package com.valsafen.android.internal.util;

import java.nio.ByteBuffer;

/**
 * Buffer copies, time and tolerance helpers of the media pipeline.
 */
public final class ByteBufferUtils {
    private ByteBufferUtils() {
    }

    /** A heap copy of the buffer's remaining bytes, at position 0. */
    public static ByteBuffer copy(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        copy.put(buffer.duplicate());
        copy.flip();
        return copy;
    }

    /** The system clock in microseconds. */
    public static long currentSystemTime() {
        return System.nanoTime() / 1000;
    }

    public static boolean isNear(long value, long target, long tolerance) {
        return Math.abs(value - target) <= tolerance;
    }

    public static boolean isInRange(long value, long start, long end, long tolerance) {
        return value >= start - tolerance && value < end + tolerance;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
