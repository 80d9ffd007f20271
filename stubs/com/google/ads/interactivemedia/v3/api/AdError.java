// Stand-in for Google IMA's AdError (the IMA SDK; see ImaSdkFactory): why ads failed to load or play.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
