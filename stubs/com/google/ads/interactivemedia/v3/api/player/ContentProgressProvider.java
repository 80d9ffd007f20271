// Stand-in for Google IMA's ContentProgressProvider (the IMA SDK; see ImaSdkFactory): where the content is, asked
// when ads are requested.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
