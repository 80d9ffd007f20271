/*
 * Lists the media formats a source may have. Each entry carries its MIME type both in mimeType and
 * in its Gson SerializedName, so JSON holds the MIME type, not the entry name.
 */
package com.valsafen.android.api.source

import com.google.gson.annotations.SerializedName

/**
 * The format of a media source; in JSON its MIME type.
 */
enum class SourceType(val mimeType: String) {
    /**
     * Both strings of an entry must change together, or JSON and mimeType would disagree.
     */
    @SerializedName("application/dash+xml") DASH("application/dash+xml"),
    @SerializedName("application/x-mpegurl") HLS("application/x-mpegurl"),
    @SerializedName("application/vnd.hesp+json") HESP("application/vnd.hesp+json"),
    @SerializedName("video/mp4") MP4("video/mp4"),
    @SerializedName("audio/aac") AAC("audio/aac"),
    @SerializedName("video/x-matroska") MKV("video/x-matroska"),
    @SerializedName("audio/mpeg") MP3("audio/mpeg"),
    @SerializedName("audio/wav") WAV("audio/wav"),
}
