/*
 * Downloads a single progressive file on an IO coroutine, appending each chunk to a file kept
 * between runs, and reports progress, completion or failure to its listener on the main thread.
 * init must run before start: it takes the resume point from the file already on disk and reads
 * the MP4 duration from its head. A lock on this object orders chunk appends against pause and
 * removeFiles, and the job reference decides which posted events still count.
 */
package com.valsafen.android.internal.cacheservice

import android.os.Handler
import android.os.Looper
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import com.valsafen.mediacodec.bridge.timeranges.TimeRange
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URL
import java.nio.ByteBuffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.mp4parser.IsoFile
import org.mp4parser.tools.ByteBufferByteChannel

/**
 * Caches a progressive source (one file) into the task's media file, where the file player finds it by its URL: a
 * paused download resumes from the bytes cached. Its listener hears on the main thread.
 */
internal class ProgressiveSourceCacher(private val network: InterceptableNetwork) : SourceCacher {
    private val progressives = AppContextHelper.getSingleTon().persistentStorage.progressives
    private val main = Handler(Looper.getMainLooper())
    private val scope = CoroutineScope(Dispatchers.IO)
    private lateinit var source: TypedSource
    private lateinit var file: File
    private var listener: SourceCacher.EventsListener? = null
    /**
     * Non-null only while a download runs; pause and removeFiles clear it, and so does the main
     * thread when a download ends.
     */
    private var job: Job? = null

    // the first bytes of the file, until the movie header in them gives the duration
    private val head = ByteArrayOutputStream()

    @Volatile
    private var total = 0L

    @Volatile
    private var cachedBytes = 0L

    @Volatile
    private var mediaDuration = 0.0

    override fun init(
        id: String,
        sourceDescription: SourceDescription,
        cachingParameters: CachingParameters,
        httpClientBridge: HttpClientBridge,
        mediaControllerFactory: MediaControllerFactory
    ) {
        source = sourceDescription.sources[0]
        file = progressives.createFile(id, source.src)
        // Whatever is already in the file counts as cached, so the next start resumes after it.
        cachedBytes = file.length()
        if (cachedBytes > 0) {
            val start = ByteArray(minOf(cachedBytes, HEAD_LIMIT.toLong()).toInt())
            RandomAccessFile(file, "r").use { it.readFully(start) }
            head.write(start)
            mediaDuration = movieDuration(start)
        }
    }

    override fun setEventsListener(listener: SourceCacher.EventsListener) {
        this.listener = listener
    }

    override fun start() {
        // A second start while a download runs does nothing.
        if (job != null) return
        val from = cachedBytes
        // With 5000 bytes cached this adds Range: bytes=5000-, replacing any Range in the source's
        // own headers.
        val headers = (source.headers ?: emptyMap()) + if (from > 0) mapOf("Range" to "bytes=$from-") else emptyMap()
        val request = network.createInterceptableRequest("GET", URL(source.src), headers)
        job = scope.launch {
            val download = coroutineContext.job
            request.use {
                try {
                    val response = request.open()
                    // A non-2xx status is thrown here and reported as a NETWORK_ERROR below.
                    if (response.status !in 200..299) throw IOException("status ${response.status}")
                    // a server that ignores the range sends the whole file: the cached part is skipped
                    var skip = if (response.status == 206) 0L else from
                    total = if (response.status == 206) {
                        // From Content-Range bytes 5000-9999/10000 the total is 10000; an unknown
                        // total such as * gives 0.
                        response.headers["Content-Range"]?.substringAfterLast('/')?.toLongOrNull() ?: 0L
                    } else {
                        response.headers["Content-Length"]?.toLongOrNull() ?: 0L
                    }
                    response.getBodyAsFlow().collect { chunk ->
                        val data = if (skip >= chunk.size) ByteArray(0) else chunk.copyOfRange(skip.toInt(), chunk.size)
                        skip = maxOf(0L, skip - chunk.size)
                        synchronized(this@ProgressiveSourceCacher) {
                            // Checked under the same lock that pause and removeFiles cancel under,
                            // so a chunk arriving after cancellation is never appended or counted.
                            ensureActive()
                            progressives.append(file, data)
                            cachedBytes += data.size
                            // The head grows until a duration is found or it reaches HEAD_LIMIT,
                            // and is reparsed whole after each chunk.
                            if (mediaDuration == 0.0 && head.size() < HEAD_LIMIT) {
                                head.write(data)
                                mediaDuration = movieDuration(head.toByteArray())
                            }
                        }
                        deliver(download) { it.onProgress() }
                    }
                    // With no size from the headers, the total becomes what was downloaded, so the
                    // percentage reads 1.
                    if (total <= 0) total = cachedBytes
                    deliver(download) {
                        // Cleared before the listener hears DONE, so a later start can begin a new
                        // download.
                        job = null
                        it.onProgress()
                        it.onStateChange(CachingTaskStatus.DONE)
                    }
                } catch (e: CancellationException) {
                    // Cancellation from pause or removeFiles is rethrown, not reported as an
                    // error.
                    throw e
                } catch (e: Exception) {
                    deliver(download) {
                        job = null
                        it.onError(CachingTaskError(ErrorCode.NETWORK_ERROR, "Caching ${source.src} failed: ${e.message}"))
                    }
                }
            }
        }
        listener?.onStateChange(CachingTaskStatus.LOADING)
    }

    /** Runs [block] on the main thread with the listener, unless [owner] is no longer the running download. */
    private fun deliver(owner: Job, block: (SourceCacher.EventsListener) -> Unit) {
        main.post {
            // Events from a download that was paused, removed or replaced are dropped, because job
            // no longer points to it.
            if (job === owner) listener?.let(block)
        }
    }

    override fun pause() {
        val running = job ?: return
        // Cleared first, so events this download has already posted are dropped by deliver.
        job = null
        // no chunk is appended once this returns, so a resume continues where the file ends, as the progress says
        synchronized(this) { running.cancel() }
        listener?.onProgress()
        listener?.onStateChange(CachingTaskStatus.IDLE)
    }

    override fun removeAll() {
        removeFiles()
        listener?.onStateChange(CachingTaskStatus.EVICTED)
    }

    override fun removeFiles() {
        val running = job
        job = null
        // the download stops before the file goes, so nothing is appended to it or counted after
        synchronized(this) {
            running?.cancel()
            cachedBytes = 0
            mediaDuration = 0.0
            head.reset()
        }
        progressives.removeWithKey(source.src)
    }

    // a progressive file has no DRM licence to renew
    override fun renew(drmConfiguration: DRMConfiguration?) = Unit

    override fun getBytes() = total.toDouble()

    override fun getBytesCached() = cachedBytes.toDouble()

    override fun getDuration() = mediaDuration

    /**
     * For example, 2500 of 10000 bytes gives 0.25; it is 0 while the total is unknown.
     */
    override fun getPercentageCached() = if (total > 0) cachedBytes.toDouble() / total else 0.0

    /**
     * Scales the duration by the byte fraction: 120 s at 0.25 gives 30 s.
     */
    override fun getSecondsCached() = mediaDuration * percentageCached

    override fun getCached() = TimeRanges(if (secondsCached > 0) listOf(TimeRange(0.0, secondsCached)) else emptyList())

    private companion object {
        const val HEAD_LIMIT = 1 shl 20

        /** The duration (s) in the movie header of an MP4 that starts with [head]; 0 while its moov box is not all in it. */
        fun movieDuration(head: ByteArray): Double {
            val buffer = ByteBuffer.wrap(head)
            var start = 0
            while (start + 8 <= head.size) {
                // Box sizes are 32-bit big-endian, read unsigned; a size of 1 means a 64-bit size
                // follows the type.
                var size = buffer.getInt(start).toLong() and 0xffffffffL
                if (size == 1L && start + 16 <= head.size) size = buffer.getLong(start + 8)
                // Size 0, an unreadable size, or a box running past the bytes held ends the walk
                // with 0, so a later call with more bytes can try again.
                if (size < 8 || start + size > head.size) return 0.0
                if (String(head, start + 4, 4, Charsets.US_ASCII) == "moov") {
                    val movie = IsoFile(ByteBufferByteChannel(ByteBuffer.wrap(head, start, size.toInt()))).movieBox
                    val header = movie?.movieHeaderBox ?: return 0.0
                    // For example, duration 600000 at timescale 1000 gives 600 seconds.
                    return header.duration.toDouble() / header.timescale
                }
                start += size.toInt()
            }
            return 0.0
        }
    }
}
