package com.valsafen.android.internal.collections

import java.io.IOException
import java.io.PipedOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

internal class PipeFlowCollector<T>(private val pos: PipedOutputStream) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        coroutineContext.ensureActive()

        try {
            pos.write(value)
            pos.flush()
        } catch (e: IOException) {
            // Write failures on the pipe are ignored
        }
    }
}
