package com.valsafen.android.internal.endpoint;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Whether a channel is live (its endpoints play) or offline.
 */
public enum ChannelMode {
    @SerializedName("live")
    LIVE,
    @SerializedName("offline")
    OFFLINE,
    ;

    public static EnumEntries<ChannelMode> getEntries() {
        return entries;
    }

    private static final EnumEntries<ChannelMode> entries = EnumEntriesKt.enumEntries(values());
}
