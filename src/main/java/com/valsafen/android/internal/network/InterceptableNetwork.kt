/*
 * Holds the HTTP interceptors registered through Network and passes that list to each
 * HttpRequestImpl built by createInterceptableRequest. Requests are only created here, not sent.
 */
package com.valsafen.android.internal.network

import com.valsafen.android.api.network.Network
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.http.HttpRequestImpl
import java.net.URL

class InterceptableNetwork : Network {

    /**
     * Keeps the order of registration and allows duplicates; removing with -= drops only the first
     * equal entry.
     */
    private val interceptors: ArrayList<HTTPInterceptor> = ArrayList()

    override fun addHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors.add(interceptor)
    }

    override fun removeHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors -= interceptor
    }

    /**
     * By default the request has no body, UNKNOWN for every type classification, and 30_000 for
     * both the connect and read timeouts.
     */
    fun createInterceptableRequest(
        method: String,
        url: URL,
        headers: Map<String, String>,
        requestBody: ByteArray? = null,
        type: RequestType = RequestType.UNKNOWN,
        subType: RequestSubType = RequestSubType.UNKNOWN,
        mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
        responseType: ResponseType = ResponseType.UNKNOWN,
        connectTimeout: Int = 30_000,
        readTimeout: Int = 30_000
    ): HttpRequestImpl =
        HttpRequestImpl(
            method,
            url,
            headers,
            requestBody,
            type,
            subType,
            mediaType,
            responseType,
            connectTimeout,
            readTimeout,
            interceptors
        )
}
