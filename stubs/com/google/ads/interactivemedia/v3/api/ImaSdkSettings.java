// Stand-in for Google IMA's ImaSdkSettings (the IMA SDK; see ImaSdkFactory): the stand-in has no settings.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
