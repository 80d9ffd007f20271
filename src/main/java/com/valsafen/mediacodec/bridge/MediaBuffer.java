package com.valsafen.mediacodec.bridge;

import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;

import java.nio.ByteBuffer;

/**
 * The buffer of one track, as a source buffer of the player's core: fMP4 init and media segments in, buffered
 * ranges out. The id of an append is told back through SharedCallbackHelper when it is done. Times are in seconds.
 */
public interface MediaBuffer {
    String getMimeType();

    TimeRanges getBuffered();

    void remove(double start, double end);

    void abort();

    void appendInitializer(ByteBuffer buffer, int id) throws AppendNotPossibleException;

    void appendData(ByteBuffer buffer, double startPTS, int id) throws AppendNotPossibleException;

    void appendData(ByteBuffer buffer, int id) throws AppendNotPossibleException;

    void setAppendWindow(double start, double end);

    void markEndOfStream();

    void destroy();

    class AppendNotPossibleException extends Exception {
        public AppendNotPossibleException(String message) {
            super(message);
        }
    }
}
