package com.valsafen.android.api.source

/**
 * The format of a media source.
 */
enum class SourceType {
    DASH, HLS, HESP, MP4, AAC, MKV, MP3, WAV,
}
