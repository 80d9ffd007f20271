package com.valsafen.android.api.network.http

/**
 * What a request is for, in detail.
 */
enum class RequestSubType {
    UNKNOWN,
    WIDEVINE_CERTIFICATE,
}
