// Stand-in for the Cast SDK's MediaError (Google Play services): a receiver's media error and its reason.
package com.google.android.gms.cast;

public class MediaError {
    private final String reason;

    public MediaError(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
