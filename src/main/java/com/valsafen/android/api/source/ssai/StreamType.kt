package com.valsafen.android.api.source.ssai

/**
 * Whether a Google DAI stream is on demand or live, by its "availabilityType".
 */
enum class StreamType(val id: String) {
    VOD("vod"),
    LIVE("live");

    companion object {
        @JvmStatic
        fun from(id: String): StreamType? = values().firstOrNull { it.id == id }
    }
}
