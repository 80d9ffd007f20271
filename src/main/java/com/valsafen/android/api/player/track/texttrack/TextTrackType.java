package com.valsafen.android.api.player.track.texttrack;

/**
 * The format of a text track; {@link #getType()} is its web name. NONE: an unknown format.
 */
public enum TextTrackType {
    WEBVTT("webvtt"),
    TTML("ttml"),
    SRT("srt"),
    ID3("id3"),
    NONE("");

    private final String type;

    TextTrackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The format of the given web name, NONE for an unknown one.
     */
    public static TextTrackType from(String type) {
        for (TextTrackType textTrackType : values()) {
            if (textTrackType.type.equals(type)) {
                return textTrackType;
            }
        }
        return NONE;
    }
}
