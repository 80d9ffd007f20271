package com.valsafen.android.api.player.track.texttrack;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a text track; {@link #getType()} is its web name.
 */
public enum TextTrackKind {
    /**
     * The serialized name and type are the same web name, so JSON and getType() agree; keep them
     * equal.
     */
    @SerializedName("subtitles") SUBTITLES("subtitles"),
    @SerializedName("metadata") METADATA("metadata");

    private final String type;

    TextTrackKind(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
