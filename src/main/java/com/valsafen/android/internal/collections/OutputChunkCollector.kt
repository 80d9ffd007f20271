/*
 * Turns each signal into downstream chunks by repeatedly taking and clearing the shared buffer
 * until it comes back empty.
 */
package com.valsafen.android.internal.collections

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class OutputChunkCollector<T>(
    private val outputLock: Mutex,
    private val collector: FlowCollector<ByteArray>,
    private val output: ByteArrayOutputStream) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        currentCoroutineContext().ensureActive()
        while (true) {
            // Snapshot and reset share one lock hold, so no pump write falls between them; the
            // emit below runs outside the lock, so the pump is not blocked by downstream work.
            val buffer = outputLock.withLock {
                val buffer = output.toByteArray()
                output.reset()
                buffer
            }
            currentCoroutineContext().ensureActive()
            // For example, three 8-byte reads behind one conflated signal go out as one 24-byte
            // chunk, and the next empty snapshot ends the loop.
            if (buffer.isEmpty()) {
                return
            }
            collector.emit(buffer)
            currentCoroutineContext().ensureActive()
        }
    }
}
