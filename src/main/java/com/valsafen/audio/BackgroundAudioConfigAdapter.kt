package com.valsafen.audio

import com.facebook.react.bridge.ReadableMap

/**
 * Adapter for [BackgroundAudioConfig] from ReadableMap props.
 */
object BackgroundAudioConfigAdapter {
    private const val PROP_ENABLED = "enabled"
    private const val DEFAULT_ENABLED = false

    /**
     * Creates a BackgroundAudioConfig from ReactNative props.
     */
    fun fromProps(props: ReadableMap?): BackgroundAudioConfig {
        // A null map or a missing key gives false. getBoolean is reached only when props is
        // non-null and holds the key.
        val enabled = if (props?.hasKey(PROP_ENABLED) == true) {
            props.getBoolean(PROP_ENABLED)
        } else {
            DEFAULT_ENABLED
        }
        return BackgroundAudioConfig(enabled)
    }
}
