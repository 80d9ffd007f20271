package com.valsafen.android.api.network

import com.valsafen.android.api.network.http.HTTPInterceptor

/**
 * The player's network: its HTTP requests pass through the added interceptors.
 */
interface Network {
    fun addHTTPInterceptor(interceptor: HTTPInterceptor)

    fun removeHTTPInterceptor(interceptor: HTTPInterceptor)
}
