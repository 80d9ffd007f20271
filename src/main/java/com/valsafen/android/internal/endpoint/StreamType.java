/*
 * Lists the two stream kinds. Gson maps each kind to the JSON string in its SerializedName
 * annotation. The kinds are also exposed as a Kotlin entries list, built once from values().
 */
package com.valsafen.android.internal.endpoint;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Specifies the type of the stream published.
 */
public enum StreamType {
    @SerializedName("theo.live")
    THEO_LIVE,
    @SerializedName("hls")
    HLS,
    ;

    public static EnumEntries<StreamType> getEntries() {
        return entries;
    }

    private static final EnumEntries<StreamType> entries = EnumEntriesKt.enumEntries(values());
}
