package com.valsafen.android.api.network.http

/**
 * The form in which a response is expected.
 */
enum class ResponseType {
    UNKNOWN,
}
