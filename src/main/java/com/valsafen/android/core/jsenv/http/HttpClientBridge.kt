/*
 * Turns a request into a RequestResult delivered to a callback. A data: URL is decoded in place on
 * the calling thread. Any other URL goes to a RequestTask running in a new IO coroutine. The
 * AbortController returned to the caller is the same one that task listens to.
 */
package com.valsafen.android.core.jsenv.http

import android.util.Base64
import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.network.InterceptableNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.regex.Pattern

internal class HttpClientBridge internal constructor(private val network: InterceptableNetwork) {
    /**
     * Group 1 needs a slash (type/subtype) and group 2 is everything after ";base64,". For
     * example, "data:text/plain;base64,aGk=" yields type text/plain and payload "aGk=".
     */
    private val DATA_URL_PATTERN = "^data:(.+/.+);base64,(.*)$"
    private val COMPILED_DATA_URL_PATTERN = Pattern.compile(DATA_URL_PATTERN)
    /**
     * Status is set to 200 OK before parsing, so a failed parse still returns those fields
     * alongside error.
     */
    private fun getDataResult(requestId: String, url: String): RequestResult {
        val result = RequestResult(requestId)
        result.url = url;
        result.statusCode = 200;
        result.statusText = "OK";
        val matcher = COMPILED_DATA_URL_PATTERN.matcher(url)
        try {
            if (matcher.matches()) {
                val contentType = matcher.group(1)!!
                val b64Data = matcher.group(2)!!
                result.headers = arrayOf("Content-Type", contentType)
                // The whole payload becomes a single-element flow, so the stream reader delivers
                // it as one chunk. Base64.decode throws IllegalArgumentException on malformed
                // input, which the catch below records.
                val body = flowOf(Base64.decode(b64Data, Base64.DEFAULT))
                result.bodyStreamReaderThread = HttpStreamReaderThread(url, body)
            } else {
                Logger.e("", "Failed to parse data url.")
                result.error = Exception("Failed to parse data url.")
            }
        } catch (e: Exception) {
            Logger.e("HttpClientBridge", "Failed to decode data url $url", e)
            result.error = e
        }
        return result
    }

    /**
     * Data urls are answered synchronously through [callback]; any other request is
     * performed on the IO dispatcher and reported to [callback] when done.
     *
     * @return [AbortController]
     */
    fun makeRequest(
        options: RequestOptions,
        requestId: String,
        callback: RequestResultCallback
    ): AbortController {
        val abortController = AbortController()
        // For data URLs the callback runs before makeRequest returns, on the caller's thread.
        if (options.url.startsWith("data:")) {
            callback.onComplete(requestId, getDataResult(requestId, options.url))
        } else {
            // Each request gets its own scope. Cancellation goes through abortController rather
            // than through this coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                val result = RequestTask(options, requestId, abortController, network).execute()
                callback.onComplete(requestId, result)
            }
        }
        return abortController
    }
}
