package com.valsafen.android.api.network.http

/**
 * Sees, and may change, each HTTP request of the player and its response.
 */
interface HTTPInterceptor {
    suspend fun onRequest(request: InterceptableHTTPRequest) {}

    suspend fun onResponse(response: InterceptableHTTPResponse) {}
}
