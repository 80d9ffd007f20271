package be.telvazo.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** An HTTP server on this machine's loopback address that keeps each request it is sent. */
class LoopbackServer(port: Int = 0) : AutoCloseable {
    /**
     * header is a function so each lookup goes to the exchange's Headers, which match names
     * regardless of case.
     */
    class Request(val method: String, val path: String, val query: String?, val header: (String) -> String?, val body: String) {
        fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
    }

    /**
     * Filled from the server's handler threads and drained by the test thread; take waits up to 10
     * s for the next entry.
     */
    private val requests = LinkedBlockingQueue<Request>()

    /** The status and body answered to a request. */
    @Volatile
    var respond: (Request) -> Pair<Int, String> = { 200 to "{}" }

    /** Extra headers answered to a request. */
    @Volatile
    var headers: (Request) -> Map<String, String> = { emptyMap() }

    /** Whether bodies are sent in chunks, without a length: the second half of each this many ms after the first. */
    @Volatile
    var chunked: Long? = null

    /** Files served by path as they are, from the byte a `Range: bytes=N-` asks (206); each KiB [pace] ms after the last. */
    val files = ConcurrentHashMap<String, ByteArray>()

    @Volatile
    var pace = 0L

    /**
     * Port 0 lets the system pick a free port; url reads back the one actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            val request = Request(
                exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery,
                { exchange.requestHeaders.getFirst(it) }, exchange.requestBody.readBytes().decodeToString()
            )
            val file = files[request.path]
            if (file != null) {
                // Queued before the body is streamed, so take returns a file request while a paced
                // download is still running.
                requests.add(request)
                val range = request.header("Range")
                // Only the start of the range is read, and any end is ignored. For example,
                // "bytes=300-" on a 1000-byte file gives "bytes 300-999/1000" followed by 700
                // bytes.
                val from = range?.substringAfter('=')?.substringBefore('-')?.toInt() ?: 0
                if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-${file.size - 1}/${file.size}")
                exchange.sendResponseHeaders(if (range != null) 206 else 200, (file.size - from).toLong())
                exchange.responseBody.use {
                    // The file is sent in 1024-byte chunks, each flushed and then followed by a
                    // pause of pace ms. A 2500-byte file goes out as 1024, 1024 and 452 bytes.
                    for (at in from until file.size step 1024) {
                        it.write(file, at, minOf(1024, file.size - at))
                        it.flush()
                        Thread.sleep(pace)
                    }
                }
                return@createContext
            }
            val (status, body) = respond(request)
            // Queued only after respond returns, so a respond that throws leaves the request
            // unrecorded.
            requests.add(request)
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Connection", "close")
            headers(request).forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            val pause = chunked
            // Here -1 means no body and 0 means chunked with no length. Empty bodies always take
            // -1, so they are never chunked.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else if (pause != null) 0 else bytes.size.toLong())
            exchange.responseBody.use {
                // Without chunked, half is 0 and the whole body goes in the second write with no
                // pause.
                val half = if (pause != null) bytes.size / 2 else 0
                it.write(bytes, 0, half)
                it.flush()
                pause?.let(Thread::sleep)
                it.write(bytes, half, bytes.size - half)
            }
        }
        // Started in the constructor, so the server listens as soon as the object exists.
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"

    fun take(): Request = requests.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no request reached the server")

    /**
     * stop(0) does not wait for exchanges still in progress.
     */
    override fun close() = server.stop(0)
}
