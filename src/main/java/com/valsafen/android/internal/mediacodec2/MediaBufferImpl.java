/*
 * Adapts a segment buffer to the bridge MediaBuffer interface. Times cross the bridge in seconds
 * and are stored in microseconds. Appends wrap the bytes in init or data chunks for appendSample.
 * Buffered ranges are rebuilt lazily: notifyChanged sets a volatile dirty flag, and the next
 * getBuffered call refills the list that the returned TimeRanges wraps.
 */
package com.valsafen.android.internal.mediacodec2;

import com.valsafen.android.internal.buffer.InitSegmentChunk;
import com.valsafen.android.internal.buffer.InputChunk;
import com.valsafen.android.internal.buffer.SegmentBuffer;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaBufferImpl extends SegmentBuffer implements MediaBuffer {
    public static final String LOG_TAG = "HESP_MediaBufferImpl";

    /**
     * Reused list backing timeRanges; each rebuild clears and refills it in place instead of
     * replacing it.
     */
    public final ArrayList<TimeRange> bufferedRanges = new ArrayList<>();
    public final TimeRanges timeRanges = new TimeRanges(bufferedRanges);
    public String mimeType;

    public volatile boolean bufferedDirty;

    public MediaBufferImpl(String mimeType,
                           EventDispatcher mediaEventDispatcher,
                           AVSynchronizer synchronizer,
                           DrmRequestEventHelper drmRequest) {
        super(mimeType, mediaEventDispatcher, synchronizer, drmRequest);
        this.mimeType = mimeType;
        this.bufferedDirty = false;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public TimeRanges getBuffered() {
        // The flag is cleared before the rebuild, so a notifyChanged that arrives during the
        // rebuild sets it again and forces another rebuild on the next call.
        if (this.bufferedDirty) {
            this.bufferedDirty = false;
            this.rebuildBufferedRanges();
        }
        return timeRanges;
    }

    @Override
    public void remove(double start, double end) {
        // Seconds become microseconds: removing 1.5 to 2.0 passes 1500000 and 2000000, and the
        // cast drops any fractional microsecond.
        this.removeRange((long) (start * 1e3 * 1e3), (long) (end * 1e3 * 1e3));
        this.notifyChanged();
    }

    @Override
    public void abort() {
        abortAndWait();
    }

    @Override
    public void appendInitializer(ByteBuffer buffer, int id) throws AppendNotPossibleException {
        appendSample(new InitSegmentChunk(id, buffer));
    }

    @Override
    public void appendData(ByteBuffer buffer, double startPTS, int id) throws AppendNotPossibleException {
        buffer.rewind();
        // Rewinding makes the chunk start from the buffer's first byte; a startPTS of 0.04 s
        // becomes 40000.
        appendSample(new InputChunk(id, buffer, (long) (startPTS * 1e6)));
    }

    @Override
    public void appendData(ByteBuffer buffer, int id) throws AppendNotPossibleException {
        this.appendData(buffer, 0, id);
    }

    @Override
    public void setAppendWindow(double start, double end) {
        this.setTimeBounds((long) (start * 1e3 * 1e3), (long) (end * 1e3 * 1e3));
    }

    @Override
    public void notifyChanged() {
        this.bufferedDirty = true;
    }

    // Pairs up consecutive boundaries (in microseconds) into buffered ranges (in seconds).
    public final void rebuildBufferedRanges() {
        bufferedRanges.clear();
        List<Long> segments;
        synchronized (this) {
            segments = this.sampleBuffer.buildTimestamps();
        }

        Long begin = null;
        // Boundaries alternate start and end: [0, 2000000, 4000000, 6000000] gives the ranges 0–2
        // s and 4–6 s, and an unpaired trailing start is dropped.
        for (Long now : segments) {
            if (begin != null) {
                bufferedRanges.add(new TimeRange(begin / 1e6, now / 1e6));
                begin = null;
            } else {
                begin = now;
            }
        }
    }
}
