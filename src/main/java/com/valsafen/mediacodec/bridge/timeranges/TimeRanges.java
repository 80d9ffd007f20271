package com.valsafen.mediacodec.bridge.timeranges;

import java.util.List;

/**
 * The core's view of a list of time ranges, kept up to date by its owner.
 */
public final class TimeRanges implements com.valsafen.android.core.player.TimeRanges {
    private final List<TimeRange> ranges;

    public TimeRanges(List<TimeRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public int getLength() {
        return ranges.size();
    }

    @Override
    public double getStart(int index) {
        return ranges.get(index).start;
    }

    @Override
    public double getEnd(int index) {
        return ranges.get(index).end;
    }
}
