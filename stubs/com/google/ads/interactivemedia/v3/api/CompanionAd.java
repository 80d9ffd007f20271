// Stand-in for Google IMA's CompanionAd (the IMA SDK; see ImaSdkFactory). The stand-in reads no companions.
package com.google.ads.interactivemedia.v3.api;

public interface CompanionAd {
    int getWidth();

    int getHeight();

    String getResourceValue();
}
