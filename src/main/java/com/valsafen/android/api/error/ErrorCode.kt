package com.valsafen.android.api.error

/**
 * The kind of an error reported by the player; [id] is its number in the player's core.
 */
enum class ErrorCode(val id: Int) {
    LICENSE_ERROR(1000),
    LICENSE_EXPIRED(1001),
    LICENSE_INVALID_FEATURE(1002),
    LICENSE_INVALID_SOURCE(1003),
    NETWORK_ERROR(2000),
    NETWORK_TIMEOUT(2001),
    MEDIA_LOAD_ERROR(3000),
    MEDIA_DECODE_ERROR(3001),
    MEDIA_NOT_SUPPORTED(3002),
    CONTENT_PROTECTION_ERROR(6000),
    CONTENT_PROTECTION_LICENSE_ERROR(6001),
    CACHE_CONTENT_PROTECTION_ERROR(7000),
    CACHE_SOURCE_ERROR(7001),
    AD_ERROR(10000);

    companion object {
        /** The error code of the core's number. */
        @JvmStatic
        fun fromId(id: Int): ErrorCode = entries.first { it.id == id }
    }
}
