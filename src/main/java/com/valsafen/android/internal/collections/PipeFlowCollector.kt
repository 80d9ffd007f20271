/*
 * Writes each emitted byte array into a PipedOutputStream and flushes after every write, so a
 * connected reader can see each chunk.
 */
package com.valsafen.android.internal.collections

import java.io.IOException
import java.io.PipedOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

internal class PipeFlowCollector<T>(private val outputStream: PipedOutputStream) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        // Throws CancellationException if the collecting coroutine was cancelled, so nothing more
        // is written to the pipe.
        coroutineContext.ensureActive()

        try {
            outputStream.write(value)
            // Flushing wakes any reader blocked on the connected PipedInputStream.
            outputStream.flush()
        } catch (e: IOException) {
            // Write failures on the pipe are ignored
        }
    }
}
