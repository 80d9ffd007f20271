package com.valsafen.android.api.player

/**
 * How much the player loads before playback starts; [type] is its name for the core.
 */
enum class PreloadType(val type: String) {
    NONE("none"),
    METADATA("metadata"),
    AUTO("auto"),
}
