/*
 * Maps a caught exception to the error category reported upward: cancellation becomes ABORT,
 * socket timeouts become TIMEOUT, and anything else becomes UNKNOWN.
 */
package com.valsafen.android.core.jsenv.http

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

internal enum class ErrorType {
    ABORT, TIMEOUT, UNKNOWN;

    companion object {
        fun fromException(e: Exception) = when(e) {
            is CancellationException -> ABORT
            is SocketTimeoutException -> TIMEOUT
            else -> UNKNOWN
        }
    }
}
