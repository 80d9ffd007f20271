/*
 * Converts between byte streams and flows of byte chunks. An InputStream becomes a flow through a
 * StreamPump that fills a shared buffer under a mutex while an OutputChunkCollector drains it. A
 * flow becomes an InputStream through a pipe that a launched coroutine writes into.
 */
package com.valsafen.android.internal.collections

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

public suspend fun Flow<ByteArray>.toByteArray(): ByteArray {
    // Chunks are appended in collection order, and the array is copied out before use closes the
    // stream.
    return ByteArrayOutputStream(8192).use { out ->
        collect { bytes ->
            out.write(bytes)
        }
        out.toByteArray()
    }
}

public fun InputStream.toByteFlow(
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    context: CoroutineContext = Dispatchers.IO
): Flow<ByteArray> = flow {
    coroutineScope {
        // The stream is read on [context]; every read signals the channel and the
        // bytes gathered so far are emitted as one chunk.
        val readerChannel = Channel<Unit>(Channel.CONFLATED)
        val outputLock = Mutex()
        val output = ByteArrayOutputStream()
        launch(context) {
            StreamPump(this@toByteFlow, readerChannel, bufferSize, outputLock, output).pump(this)
        }
        // If the pump closes the channel with an exception, this collect rethrows it and
        // coroutineScope fails the flow.
        readerChannel.consumeAsFlow().collect(OutputChunkCollector<Unit>(outputLock, this@flow, output))
    }
}

public fun Flow<ByteArray>.toInputStream(bufferSize: Int = DEFAULT_BUFFER_SIZE, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): InputStream {
    lateinit var job: Job
    val input: PipedInputStream = object : PipedInputStream(bufferSize) {
        override fun close() {
            // Closing the reader cancels the writing coroutine; job is always assigned before
            // input is returned, so it is set by the time close can be called.
            job.cancel()
            super.close()
        }
    }
    val output = PipedOutputStream(input)
    job = scope.launch {
        // use closes the pipe when collection ends, so reads then reach end of stream.
        output.use { pipeOutput ->
            collect { bytes -> pipeOutput.write(bytes) }
        }
    }
    return input
}
