package com.valsafen.android.core.jsenv.http

/**
 * Receives the result of a request of the JavaScript core.
 */
internal fun interface RequestResultCallback {
    fun onComplete(requestId: String, result: RequestResult)
}
