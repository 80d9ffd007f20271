package com.valsafen.mediacodec.bridge.timeranges;

/**
 * A range of media time, in seconds.
 */
public final class TimeRange {
    public final double start;
    public final double end;

    public TimeRange(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
