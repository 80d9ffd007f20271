package com.valsafen.android.api.source

/**
 * The format of a media source.
 */
enum class SourceType(val mimeType: String) {
    DASH("application/dash+xml"),
    HLS("application/x-mpegurl"),
    HESP("application/vnd.hesp+json"),
    MP4("video/mp4"),
    AAC("audio/aac"),
    MKV("video/x-matroska"),
    MP3("audio/mpeg"),
    WAV("audio/wav"),
}
