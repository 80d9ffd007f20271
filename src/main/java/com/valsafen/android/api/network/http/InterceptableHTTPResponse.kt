package com.valsafen.android.api.network.http

import java.net.URL

/**
 * A response that an [HTTPInterceptor] may change before the player reads it, body included.
 */
interface InterceptableHTTPResponse {
    val request: HTTPRequest
    var url: URL
    var headers: Map<String, String>
    var status: Int
    var statusText: String?

    /** Replaces the whole body by what [bodyInterceptor] makes of it. */
    fun onBody(bodyInterceptor: BodyInterceptor)

    /** Replaces each chunk of the body by what [chunkInterceptor] makes of it. */
    fun onChunk(chunkInterceptor: ChunkInterceptor)
}
