// Stand-in for Google IMA's Ad (the IMA SDK; see ImaSdkFactory): an inline linear ad of a VAST answer, or an ad of a
// DAI stream's break. Wrappers, companions and trafficking parameters are not read: none, empty.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.util.Collections;
import java.util.List;

public final class Ad {
    private final String adId;
    private final String adSystem;
    private final String creativeId;
    private final double duration;
    private final double skipTimeOffset;
    private final UniversalAdId[] universalAdIds;
    final AdMediaInfo mediaInfo;
    private final int width;
    private final int height;
    private final int bitrate;
    AdPodInfo adPodInfo;

    Ad(String adId, String adSystem, String creativeId, double duration, double skipTimeOffset,
       UniversalAdId[] universalAdIds, AdMediaInfo mediaInfo, int width, int height, int bitrate) {
        this.adId = adId;
        this.adSystem = adSystem;
        this.creativeId = creativeId;
        this.duration = duration;
        this.skipTimeOffset = skipTimeOffset;
        this.universalAdIds = universalAdIds;
        this.mediaInfo = mediaInfo;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** In seconds. */
    public double getDuration() {
        return duration;
    }

    /** Seconds after which the ad can be skipped, -1 if it can't. */
    public double getSkipTimeOffset() {
        return skipTimeOffset;
    }

    public boolean isLinear() {
        return true;
    }

    public UniversalAdId[] getUniversalAdIds() {
        return universalAdIds;
    }

    public int getVastMediaWidth() {
        return width;
    }

    public int getVastMediaHeight() {
        return height;
    }

    /** In kbit/s. */
    public int getVastMediaBitrate() {
        return bitrate;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    public List<CompanionAd> getCompanionAds() {
        return Collections.emptyList();
    }

    public String getTraffickingParameters() {
        return "";
    }

    public String[] getAdWrapperIds() {
        return new String[0];
    }

    public String[] getAdWrapperSystems() {
        return new String[0];
    }

    public String[] getAdWrapperCreativeIds() {
        return new String[0];
    }
}
