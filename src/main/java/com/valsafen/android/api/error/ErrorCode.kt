package com.valsafen.android.api.error

/**
 * The kind of an error reported by the player.
 */
enum class ErrorCode {
    LICENSE_ERROR,
    LICENSE_EXPIRED,
    LICENSE_INVALID_FEATURE,
    LICENSE_INVALID_SOURCE,
    NETWORK_ERROR,
}
