package com.valsafen.android.api.player

/**
 * The kind of view the video is rendered on.
 */
enum class RenderingTarget {
    SURFACE_VIEW,
    TEXTURE_VIEW,
    SURFACE_CONTROL,
    /**
     * A target other than the three views above.
     */
    CUSTOM,
}
