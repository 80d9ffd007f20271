/*
 * Reads an InputStream in fixed-size blocks into a mutex-guarded buffer and signals a channel
 * after each block. It ends the channel when the stream ends or fails, and use closes the stream
 * either way.
 */
package com.valsafen.android.internal.collections

import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class StreamPump(
    private val stream: InputStream,
    private val readerChannel: Channel<Unit>,
    private val bufferSize: Int,
    private val outputLock: Mutex,
    private val output: ByteArrayOutputStream
) {
    suspend fun pump(scope: CoroutineScope) {
        try {
            stream.use {
                scope.ensureActive()
                val buffer = ByteArray(bufferSize)
                var read = it.read(buffer)
                // A 0-byte read still signals, and the collector then finds nothing new and
                // returns.
                while (read >= 0) {
                    scope.ensureActive()
                    outputLock.withLock {
                        output.write(buffer, 0, read)
                    }
                    // Never suspends; a newer signal replaces an unconsumed one.
                    readerChannel.trySend(Unit)
                    read = it.read(buffer)
                }
                scope.ensureActive()
                readerChannel.close()
            }
        } catch (e: Exception) {
            // Closing with a cause makes the collector rethrow it; a CancellationException from
            // ensureActive lands here too.
            readerChannel.close(e)
        }
    }
}
