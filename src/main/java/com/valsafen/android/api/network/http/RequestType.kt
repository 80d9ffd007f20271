package com.valsafen.android.api.network.http

/**
 * What a request is for.
 */
enum class RequestType {
    UNKNOWN,
    CONTENT_PROTECTION,
}
