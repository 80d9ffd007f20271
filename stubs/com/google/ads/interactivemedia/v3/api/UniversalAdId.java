// Stand-in for Google IMA's UniversalAdId (the IMA SDK; see ImaSdkFactory): a creative's id in a registry, as the
// VAST answer gives it.
package com.google.ads.interactivemedia.v3.api;

public final class UniversalAdId {
    private final String adIdRegistry;
    private final String adIdValue;

    UniversalAdId(String adIdRegistry, String adIdValue) {
        this.adIdRegistry = adIdRegistry;
        this.adIdValue = adIdValue;
    }

    public String getAdIdRegistry() {
        return adIdRegistry;
    }

    public String getAdIdValue() {
        return adIdValue;
    }
}
