package com.valsafen.android.api.player.track.texttrack;

/**
 * The mode of a text track; {@link #getType()} is its web name.
 */
public enum TextTrackMode {
    DISABLED("disabled"),
    HIDDEN("hidden"),
    SHOWING("showing");

    private final String type;

    TextTrackMode(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The mode of the given web name, DISABLED for an unknown one.
     */
    public static TextTrackMode from(String type) {
        for (TextTrackMode mode : values()) {
            if (mode.type.equals(type)) {
                return mode;
            }
        }
        return DISABLED;
    }
}
