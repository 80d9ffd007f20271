package com.valsafen.android.api.cast.chromecast;

/**
 * A casting failure and its description.
 */
public class CastError {
    private final String description;

    public CastError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
