// Stand-in for Google IMA's AdPodInfo (the IMA SDK; see ImaSdkFactory): an ad's place in its pod (break).
package com.google.ads.interactivemedia.v3.api;

public final class AdPodInfo {
    private final int adPosition;
    private final int totalAds;
    private final double timeOffset;
    private final double maxDuration;

    AdPodInfo(int adPosition, int totalAds, double timeOffset, double maxDuration) {
        this.adPosition = adPosition;
        this.totalAds = totalAds;
        this.timeOffset = timeOffset;
        this.maxDuration = maxDuration;
    }

    /** From 1. */
    public int getAdPosition() {
        return adPosition;
    }

    public int getTotalAds() {
        return totalAds;
    }

    /** Where the pod plays in the content, in seconds. */
    public double getTimeOffset() {
        return timeOffset;
    }

    /** In seconds, -1 when not limited. */
    public double getMaxDuration() {
        return maxDuration;
    }
}
