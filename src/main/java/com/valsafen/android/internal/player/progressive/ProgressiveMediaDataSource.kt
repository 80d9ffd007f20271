/*
 * Serves Android's MediaDataSource reads from a local MediaCache that an HTTP download fills on an
 * IO coroutine. fetchFrom cancels any running download and builds a request that starts where
 * fetched data ends. It then streams body chunks into the cache and records each one in
 * fetchedRanges. readAt answers from the cache when the requested span is already in
 * fetchedRanges. Otherwise it starts a fetch at that position and polls until the span arrives or
 * the fetch job ends, reporting buffering start and end to the listener.
 */
package com.valsafen.android.internal.player.progressive

import android.content.Context
import android.media.MediaDataSource
import android.net.Uri
import com.valsafen.android.internal.buffer2.MediaCache
import com.valsafen.android.internal.collections.LongRanges
import com.valsafen.android.internal.http.HttpRequestImpl
import com.valsafen.android.internal.network.InterceptableNetwork
import java.io.IOException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class ProgressiveMediaDataSource(
    context: Context,
    private val network: InterceptableNetwork,
    val uri: Uri,
    private val headers: Map<String, String>?,
    val readyListener: OnReadyListener
) :
    MediaDataSource() {

    val data = MediaCache(context)

    /**
     * Reassigned after each chunk by the IO coroutine; Volatile so the polling loop in readAt sees
     * the new value.
     */
    @Volatile
    var fetchedRanges = LongRanges.empty()

    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * -1 means the size is not known yet; it is set from the Content-Range total or from
     * Content-Length once a response arrives.
     */
    @Volatile
    private var contentSize: Long = -1

    private var currentFetchJob: Job? = null


    private fun cancelFetch() {
        currentFetchJob?.cancel()
        currentFetchJob = null
        request?.close()
        request = null
    }


    private var notifiedOnHasFutureData: Boolean = false
    private var notifiedOnHasEnoughData: Boolean = false
    private var isBuffering: Boolean = false

    /**
     * Example: with contentSize 1,000,000, onHasFutureData fires once the cache holds more than
     * 10,000 bytes and onHasEnoughData once it holds more than 900,000; each fires at most once
     * per instance.
     */
    private fun notifyBufferThresholds() {
        if (!notifiedOnHasFutureData && data.size() > contentSize * 0.01) {
            notifiedOnHasFutureData = true
            readyListener.onHasFutureData()
        }
        if (!notifiedOnHasEnoughData && contentSize != -1L && data.size() > contentSize * 0.9) {
            notifiedOnHasEnoughData = true
            readyListener.onHasEnoughData()
        }
    }

    private var request: HttpRequestImpl? = null

    override fun close() {
        cancelFetch()
        ioScope.cancel()
        data.clear()
    }

    @Throws(IOException::class)
    fun fetchFrom(position: Long) {
        var start = position

        cancelFetch()
        val url = URL(uri.toString())
        val requestHeaders = headers?.toMutableMap() ?: mutableMapOf()

        // Position 0 sends no Range header, so the whole resource is requested.
        if (start > 0) {
            val coveringRange = fetchedRanges.find(start)
            if (coveringRange != null) {
                start = coveringRange.last
            }
            val nextFetchRange = fetchedRanges.nextRange(start)
            var endRange = ""
            if (nextFetchRange != null) {
                endRange = "${nextFetchRange.first}"
            }
            // Example: fetched ranges 0..999 and 5000..5999 and position 400 give start 999 and
            // the header "bytes=999-5000"; with no later range the end is left open, as in
            // "bytes=999-".
            requestHeaders["Range"] = "bytes=${start}-$endRange"
        }

        val request = network.createInterceptableRequest(
            "GET",
            url,
            requestHeaders
        )
        this.request = request

        currentFetchJob = ioScope.launch {
            request.use {
                try {
                    val response = request.open()
                    // For a 206 response, the total size is the number after the last '/' in
                    // Content-Range, so "bytes 999-5000/20000" gives 20000.
                    if (response.status == 206) {
                        response.headers["Content-Range"]?.let {
                            val i = it.lastIndexOf('/')
                            if (i >= 0) {
                                it.substring(i + 1).toLongOrNull()?.let {
                                    contentSize = it
                                }
                            }
                        }
                    } else if (response.status in 200..299) {
                        // A plain 2xx response carries the body from byte 0, so start is reset to
                        // keep bytes at their true offsets in the cache and in fetchedRanges.
                        if (start > 0) {
                            start = 0
                        }
                        response.headers["Content-Length"]?.toLongOrNull()?.let {
                            contentSize = it
                        }
                    } else throw IOException("Error while loading ${uri}, status code: ${response.status}")

                    var offset = start
                    data.seek(start)

                    response.getBodyAsFlow().collect {
                        // Stops collecting once cancelFetch has cancelled this job.
                        ensureActive()
                        data.put(it)
                        fetchedRanges = fetchedRanges.insert(offset until offset + it.size)
                        offset += it.size

                        notifyBufferThresholds()
                    }

                } catch (ce: CancellationException) {
                    // Cancellation is rethrown so it ends the coroutine rather than reaching
                    // onError; other failures are wrapped in IOException when needed.
                    throw ce
                } catch (e: IOException) {
                    readyListener.onError(e)
                } catch (e: Exception) {
                    readyListener.onError(IOException(e))
                }
            }
        }
    }

    @Synchronized
    override fun getSize() = contentSize

    /**
     * Synchronized with getSize, and runBlocking holds the caller's thread until a result is
     * ready.
     */
    @Synchronized
    override fun readAt(
        position: Long,
        buffer: ByteArray,
        offset: Int,
        size: Int
    ): Int = runBlocking {

        if (contentSize != -1L && position >= contentSize) return@runBlocking -1
        // The span is clipped to contentSize when it is known. For example, 4096 bytes at position
        // 9000 with contentSize 10000 gives 9000 until 10000.
        val requestedRange = position until if (contentSize == -1L) position + size else min(contentSize, position + size)
        if (fetchedRanges.containsRange(requestedRange)) {
            return@runBlocking data.readAt(position, buffer, offset, size)
        } else {

            fetchFrom(position)

            var notifyBufferingStart = false
            if (!isBuffering) {
                isBuffering = true
                notifyBufferingStart = true
            }

            if (notifyBufferingStart) {
                readyListener.onBufferingStart()
            }

            // Poll until the requested range has been downloaded or the fetch stops
            while (!fetchedRanges.containsRange(requestedRange)) {
                delay(200)
                // The loop also exits once the fetch job has finished, failed or been cancelled,
                // and the cache is then read as it stands.
                if (currentFetchJob?.isActive != true) {
                    break
                }
            }

            var notifyBufferingEnd: Boolean = false
            if (isBuffering) {
                isBuffering = false
                notifyBufferingEnd = true
            }

            if (notifyBufferingEnd) {
                readyListener.onBufferingEnd()
            }

            return@runBlocking data.readAt(position, buffer, offset, size)
        }
    }


    interface OnReadyListener {
        fun onHasFutureData()
        fun onHasEnoughData()
        fun onBufferingStart()
        fun onBufferingEnd()
        fun onError(e: Exception)
    }
}
