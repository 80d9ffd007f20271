// Stand-in for Google IMA's AdMediaInfo (the IMA SDK; see ImaSdkFactory): the media file of an ad.
package com.google.ads.interactivemedia.v3.api.player;

public final class AdMediaInfo {
    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
