// Stand-in for Google IMA's FriendlyObstructionPurpose (the IMA SDK; see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER,
}
