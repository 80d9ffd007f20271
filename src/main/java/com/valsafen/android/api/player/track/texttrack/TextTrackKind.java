package com.valsafen.android.api.player.track.texttrack;

/**
 * The kind of a text track; {@link #getType()} is its web name.
 */
public enum TextTrackKind {
    SUBTITLES("subtitles"),
    METADATA("metadata");

    private final String type;

    TextTrackKind(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
