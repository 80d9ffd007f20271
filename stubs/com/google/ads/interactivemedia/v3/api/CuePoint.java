// Stand-in for Google IMA's CuePoint (the IMA SDK; see ImaSdkFactory): an ad break of a DAI stream.
package com.google.ads.interactivemedia.v3.api;

public final class CuePoint {
    private final long startTimeMs;
    private final long endTimeMs;
    boolean played;

    CuePoint(long startTimeMs, long endTimeMs) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }
}
