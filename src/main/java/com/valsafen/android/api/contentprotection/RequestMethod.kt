package com.valsafen.android.api.contentprotection

/**
 * The HTTP method of a content protection request.
 */
enum class RequestMethod {
    /**
     * Only these five methods; no PATCH or OPTIONS.
     */
    GET, POST, PUT, DELETE, HEAD,
}
