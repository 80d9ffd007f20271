/*
 * Turns a blocking InputStream into chunks delivered to a FlowCollector of ByteArray. A pump
 * coroutine runs on the given dispatcher while the caller's coroutine collects. The two sides
 * share a Mutex and a ByteArrayOutputStream, and an unlimited channel of Unit values passes
 * signals between them.
 */
package com.valsafen.android.internal.collections

import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

internal suspend fun CoroutineScope.byteStreamFlow(
    bufferSize: Int,
    dispatcher: CoroutineContext,
    stream: InputStream,
    collector: FlowCollector<ByteArray>
) {
    // How it works - Start a pump from stream->flow
    // while consume the flow
    val mutex = Mutex()
    // bufferSize is only the starting capacity; the buffer grows past it when more bytes are
    // written.
    val outputBuffer = ByteArrayOutputStream(bufferSize)
    // The channel carries Unit signals only, while the bytes travel through outputBuffer, so a
    // send on this unlimited channel never suspends.
    val pipeFlow = Channel<Unit>(Channel.UNLIMITED) // Unlimited buffer
    launch(dispatcher) { StreamPump(stream, pipeFlow, bufferSize, mutex, outputBuffer).pump(this) }
    // This collects in the caller's coroutine, so the function returns only once the channel is
    // closed or fails.
    pipeFlow.consumeAsFlow().collect(OutputChunkCollector<Unit>(mutex, collector, outputBuffer))
}
