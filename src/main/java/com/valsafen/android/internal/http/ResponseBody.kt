package com.valsafen.android.internal.http

import com.valsafen.android.internal.collections.toByteFlow
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/**
 * The body of a response, read as a flow of byte chunks within [scope].
 */
sealed class ResponseBody(val scope: CoroutineScope) {

  abstract fun toFlow(bufferSize: Int): Flow<ByteArray>

  /** A body read from [stream] on the IO dispatcher; cancelling [scope] stops the reading. */
  class ScopedBody(private val stream: InputStream, scope: CoroutineScope) : ResponseBody(scope) {
    override fun toFlow(bufferSize: Int) = stream.toByteFlow(bufferSize, scope.coroutineContext + Dispatchers.IO)
  }

  /** A body that is already a flow. */
  class FlowResponseBody(private val flow: Flow<ByteArray>, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)) :
    ResponseBody(scope) {
    override fun toFlow(bufferSize: Int) = flow
  }
}
