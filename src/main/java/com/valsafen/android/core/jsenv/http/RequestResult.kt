package com.valsafen.android.core.jsenv.http

/**
 * What a request gave the JavaScript core: the response's url, status and headers (names and values in turn) and
 * the reader of its body, or the error.
 */
internal class RequestResult(val requestId: String) {
    var url: String? = null
    var statusCode = 0
    var statusText: String? = null
    var headers: Array<String> = emptyArray()
    var bodyStreamReaderThread: HttpStreamReaderThread? = null
    var error: Exception? = null
    var errorType: ErrorType? = null
}
