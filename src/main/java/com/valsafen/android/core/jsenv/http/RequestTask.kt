/*
 * Performs one non-data HTTP request. It flattens the option headers into a map, adds a default
 * Content-Type, builds the body bytes and opens the request through the interceptable network. It
 * then fills a RequestResult with the final URL, headers, status and an unstarted
 * HttpStreamReaderThread over the response body. An abort listener is registered first to close
 * the request and abort that reader. Every exception, including the abort checks, is returned in
 * result.error instead of being thrown.
 */
package com.valsafen.android.core.jsenv.http

import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.http.HttpRequestImpl
import com.valsafen.android.internal.network.InterceptableNetwork
import java.net.URL
import java.nio.charset.Charset

internal class RequestTask(
    private val options: RequestOptions,
    private val requestId: String,
    private val abortController: AbortController,
    private val network: InterceptableNetwork
) {
    /**
     * This can run before bodyStreamReaderThread is set, in which case the safe call does nothing.
     */
    private fun abortBodyStreamReaderThread(result: RequestResult) {
        try {
            result.bodyStreamReaderThread?.abort()
        } catch (ignore: Exception) {
            Logger.w(TAG, "Failed to abort body stream reader thread")
        }
    }

    /**
     * A non-empty string body without a header gets text/plain with the default charset name, and
     * a header that is given is validated. Only when the string is null or empty does a non-empty
     * buffer get application/octet-stream, overwriting any value stored under exactly
     * "Content-Type".
     */
    private fun handleContentTypeHeader(headers: MutableMap<String, String>, contentType: String?) {
        val bodyString = options.bodyString;
        if (bodyString != null && !bodyString.isEmpty()) {
            if(contentType == null) {
                headers["Content-Type"] = "text/plain;charset=" + CHARSET.name()
            } else {
                assertCorrectContentTypeHeader(contentType)
            }
        } else {
            val bodyByteBuffer = options.bodyByteBuffer
            if(bodyByteBuffer != null && bodyByteBuffer.limit() > 0) {
                headers["Content-Type"] = "application/octet-stream"
            }
        }
    }

    companion object {
        private val TAG = RequestTask::class.java.simpleName

        fun assertCorrectContentTypeHeader(contentHeaderValue: String?) {
            contentHeaderValue?.apply {
                // A charset is accepted only as utf-8, optionally quoted, followed by ',', ';' or
                // the end. For example, "text/plain; charset=UTF-8" passes and
                // "text/plain;charset=latin1" throws. A value without charset=, or null, passes.
                if(lowercase().contains("charset=") and (!lowercase().matches(".*charset=[\"]?utf-8[\"]?([,;]|\$).*".toRegex()))) {
                    throw IllegalArgumentException("Invalid Content-Type header given, charset needs to be omitted or equal utf-8")
                }
            }
        }
    }

    suspend fun execute() : RequestResult {
        var request: HttpRequestImpl? = null
        val result = RequestResult(requestId)
        // The listener reads the var request when it fires. Before createInterceptableRequest it
        // sees null, and only the isAborted checks stop the work.
        abortController.addAbortListener {
            Logger.i(TAG, "Received abort, aborting requestId: $requestId")
            abortBodyStreamReaderThread(result)
            request?.close("abort")
        }
        try {
            check(!abortController.isAborted) { "aborted" }
            val url = URL(options.url)
            val headers = mutableMapOf<String, String>()
            var contentType: String? = null

            var i = 0
            // Headers come as a flat key, value, key, value array. A trailing unpaired key is
            // dropped, a repeated key keeps its last value, and the last content-type key in any
            // case wins.
            while (i < options.headers.size - 1) {
                val key = options.headers[i]
                val value = options.headers[i + 1]
                headers[key] = value;
                if ("content-type".equals(key, ignoreCase = true)) {
                    contentType = value;
                }
                i += 2;
            }
            if (options.omitCookies) {
                headers["Cookie"] = "";
            }
            handleContentTypeHeader(headers, contentType)

            var body: ByteArray? = null;
            val bodyByteBuffer = options.bodyByteBuffer
            // Here the buffer takes precedence over the string, the reverse of
            // handleContentTypeHeader. The bulk get reads from the buffer's position, so a
            // position above 0 throws BufferUnderflowException into the catch.
            if (bodyByteBuffer != null && bodyByteBuffer.limit() > 0) {
                body = ByteArray(bodyByteBuffer.limit())
                bodyByteBuffer[body]
            } else {
                val bodyString = options.bodyString
                if (bodyString != null && !bodyString.isEmpty()) {
                    body = bodyString.toByteArray(CHARSET);
                }
            }
            request = network.createInterceptableRequest(options.method, url, headers, body, options.type, options.subType, options.mediaType, options.responseType, options.connectTimeout, options.readTimeout);
            request?.apply {
                val response = open()
                result.url = response.url.toString()
                result.headers = headersToArray(response.headers)
                result.statusCode = response.status
                result.statusText = response.statusText
                val body = response.getBodyAsFlow()
                // The reader is only constructed here. Reading starts when start is called with a
                // JsStreamSourceBridge.
                result.bodyStreamReaderThread = HttpStreamReaderThread(response.url.toString(), body)
                // An abort during open becomes an error result here. check throws
                // IllegalStateException, which fromException maps to UNKNOWN, not ABORT.
                check(!abortController.isAborted) { "aborted" }
                // Statuses of 300 and above are only logged and still returned as a normal result.
                if (result.statusCode >= 300) {
                    Logger.w(TAG, "Received non-200 response for url: ${response.url}, response status: ${response.status}")
                }
            }
            return result;
        } catch (e: Exception) {
            Logger.e(TAG, "requestId: $requestId exception", e);
            // request is null if creation was never reached, and then nothing is closed.
            request?.close("exception: ${e.message}");
            result.error = e;
            result.errorType = ErrorType.fromException(e);
            return result;
        }
    }

    /**
     * The platform default charset both encodes string bodies and names the charset in the default
     * Content-Type.
     */
    private val CHARSET = Charset.defaultCharset();

    /**
     * This reverses the header loop in execute, emitting key, value pairs in the map's iteration
     * order.
     */
    private fun headersToArray(headers: Map<String, String>): Array<String> {
        val headersArray = mutableListOf<String>()
        for((key, value) in headers) {
            headersArray.add(key)
            headersArray.add(value)
        }
        return headersArray.toTypedArray()
    }

}
