package com.valsafen.android.core.jsenv.http

import java.nio.ByteBuffer

/**
 * The JavaScript side of a response body: it reads each chunk from the shared [buffer] when told how many bytes
 * were put there, until the body closes or fails.
 */
internal interface JsStreamSourceBridge {
    val buffer: ByteBuffer

    fun onBytes(count: Int)

    fun onClose()

    fun onError(type: ErrorType, message: String?)
}
