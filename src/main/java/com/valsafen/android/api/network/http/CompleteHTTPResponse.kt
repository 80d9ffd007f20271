package com.valsafen.android.api.network.http

import java.net.URL

/**
 * A whole HTTP response, body included.
 */
class CompleteHTTPResponse(
    val request: HTTPRequest,
    val url: URL,
    val headers: Map<String, String>,
    val status: Int,
    val statusText: String?,
    val body: ByteArray,
)
