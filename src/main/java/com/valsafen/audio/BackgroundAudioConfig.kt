package com.valsafen.audio

/**
 * Configuration for background audio support.
 *
 * @param enabled whether background audio is enabled
 */
data class BackgroundAudioConfig (
    val enabled: Boolean,
)
