package com.valsafen.android.core.jsenv.http

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.collections.Logger
import com.valsafen.mediacodec.metrics.HespMetricsCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

internal class HttpStreamReaderThread(private val url: String, private val body: Flow<ByteArray>) {
    private val ioScope: CoroutineScope
    private var started = false
    @Volatile
    private var aborted = false
    @Volatile
    private var canceledFromJs = false
    private var sharedByteBuffer: ByteBuffer? = null
    private var jsStreamSourceBridge: JsStreamSourceBridge? = null
    private fun sendData(data: ByteArray) {
        AppContextHelper.getSingleTon().getNetworkHelper().onConnect()
        try {
            var start = System.currentTimeMillis()
            var offset = 0
            // Each pass rewinds and overwrites the shared buffer from position 0, so a slice is
            // only valid until onBytes returns. Example: a 100000 byte chunk with a 65536 byte
            // buffer goes out as 65536 and then 34464 bytes.
            with(sharedByteBuffer!!) {
                while (offset < data.size) {
                    // Checked before every slice, so abort or cancel stops partway through a
                    // chunk.
                    if (aborted) {
                        Logger.d(TAG, "aborted")
                        throw InterruptedException("aborted")
                    }
                    if (canceledFromJs || jsStreamSourceBridge == null) {
                        Logger.d(TAG, "cancelled")
                        throw InterruptedException("cancelled")
                    }
                    rewind()
                    val toWrite = (data.size - offset).coerceAtMost(remaining())
                    put(data, offset, toWrite)
                    offset += toWrite
                    jsStreamSourceBridge?.onBytes(toWrite)
                    val end = System.currentTimeMillis()
                    // Timed per slice with start reset each time, so the figure includes the time
                    // spent in onBytes.
                    HespMetricsCollector.getCollector().updateReadTimeMs(end - start)
                    start = end
                }
            }
        } finally {
            // onConnect and onDisconnect stay paired per chunk, even when the chunk is
            // interrupted.
            AppContextHelper.getSingleTon().getNetworkHelper().onDisconnect()
        }
    }

    /**
     * Can be called from a different thread to abort the transfer. Writing stops before the
     * next chunk is put in the shared buffer; it will not close the stream synchronously.
     */
    @Synchronized
    fun abort() {
        aborted = true
    }

    /**
     * Can be called from js engine thread to abort the read from js layer. It doesn't trigger
     * the onError callback to the js layer.
     */
    @Synchronized
    fun cancelFromJs() {
        canceledFromJs = true
    }

    /**
     * Launches a coroutine in [ioScope] to read the body and fill the shared buffer [sharedByteBuffer].
     * After each write in the buffer it triggers the js layer to read the data (bridge [JsStreamSourceBridge]).
     */
    @Synchronized
    fun start(jsStreamSourceBridge: JsStreamSourceBridge) {
        // Aborting before start reports ABORT at once and launches nothing.
        if (aborted) {
            Logger.e(TAG, "Fetch already aborted")
            jsStreamSourceBridge.onError(ErrorType.ABORT, "Fetch already aborted")
            return
        }
        // A second start is ignored and keeps the first bridge.
        if (started) {
            return
        }
        this.jsStreamSourceBridge = jsStreamSourceBridge
        sharedByteBuffer = jsStreamSourceBridge.buffer
        started = true
        ioScope.launch {
            try {
                body.collect {
                    sendData(it)
                }
                // onClose is sent only after every chunk has been delivered.
                jsStreamSourceBridge.onClose()
            } catch (e: Exception) {
                // Abort and cancel surface here as InterruptedException; a js cancel stays silent,
                // and an abort is reported as ABORT whatever exception ended the read.
                if (!aborted && !canceledFromJs) {
                    Logger.e(TAG, "body stream collect error: " + e.message)
                }
                if (!canceledFromJs) {
                    val errorType = if (aborted) ErrorType.ABORT else ErrorType.fromException(e)
                    jsStreamSourceBridge.onError(errorType, e.message);
                }
            }
        }
    }

    companion object {
        private val TAG = HttpStreamReaderThread::class.java.simpleName
    }

    init {
        ioScope = CoroutineScope(Dispatchers.IO)
    }
}
