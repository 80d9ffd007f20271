/*
 * Wraps a response so interceptors can change its url, headers, status, status text and body until
 * finish locks it. Every setter and interceptor registration first calls checkNotLocked. Body
 * interceptors do not run when they are registered. Each one wraps the current bodyFlow in a new
 * flow, so they run in the order they were added once the body is collected. finish sets the lock
 * and builds an HttpResponse from the current values and the chained body.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.ChunkInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import com.valsafen.android.internal.collections.toByteArray
import java.net.URL
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

internal class HttpResponseImpl(
    override val request: HTTPRequest,
    url: URL,
    headers: Map<String, String>,
    status: Int,
    statusText: String?,
    private val body: ResponseBody
) : InterceptableHTTPResponse {

    override var url: URL = url
        set(url) {
            checkNotLocked()
            field = url
        }

    override var headers: Map<String, String> = headers
        set(headers) {
            checkNotLocked()
            field = headers
        }

    override var status: Int = status
        set(status) {
            checkNotLocked()
            field = status
        }

    override var statusText: String? = statusText
        set(statusText) {
            checkNotLocked()
            field = statusText
        }

    /**
     * Stays null until the first onBody or onChunk, so currentBody can return the raw body
     * untouched.
     */
    private var bodyFlow: Flow<ByteArray>? = null
    private var locked = false

    override fun onBody(bodyInterceptor: BodyInterceptor) {
        checkNotLocked()
        // Read before bodyFlow is replaced, so the new flow wraps the earlier chain and not
        // itself.
        val previousBody = getOrCreateBodyFlow()
        // Collects the whole previous body before handing it to the interceptor
        bodyFlow = flow {
            emit(bodyInterceptor.onBody(previousBody.toByteArray()))
        }
    }

    override fun onChunk(chunkInterceptor: ChunkInterceptor) {
        checkNotLocked()
        // Each chunk is transformed as it arrives, with no buffering; after an onBody the chain
        // yields one whole-body chunk.
        bodyFlow = getOrCreateBodyFlow().map { chunkInterceptor.onChunk(it) }
    }

    /**
     * The also applies only to the new toFlow result, so the raw body becomes a flow once and
     * later calls reuse it.
     */
    fun getOrCreateBodyFlow(): Flow<ByteArray> = bodyFlow ?: body.toFlow(HttpResponse.BUFFER_SIZE)
        .also {
            bodyFlow = it
        }

    fun currentBody(): ResponseBody = bodyFlow?.let {
        // Keeps the original body's scope for the wrapped flow.
        ResponseBody.FlowResponseBody(it, body.scope)
    } ?: body

    fun checkNotLocked() {
        if (locked) {
            throw IllegalStateException("Cannot modify response after response interceptor has returned")
        }
    }

    internal fun finish(): HttpResponse {
        if (locked) {
            throw IllegalStateException("Response has already been consumed")
        }
        // Set before the response is built, so any later setter, interceptor registration or
        // second finish throws.
        locked = true
        return HttpResponse(
            request,
            url,
            headers,
            status,
            statusText,
            currentBody()
        )
    }
}
