/*
 * Tests HttpClientBridge.makeRequest. Its callback hands over a RequestResult with the status, a
 * flat header array and any error. The body is pulled afterwards by starting the result's
 * bodyStreamReaderThread with a JsReader. The tests cover a server answer, data URLs, an abort and
 * a refused connection.
 */
package com.valsafen.android.core.jsenv.http

import be.telvazo.app.LoopbackServer
import com.valsafen.android.internal.network.InterceptableNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpClientBridgeTest {
  private val server = LoopbackServer()
  private val bridge = HttpClientBridge(InterceptableNetwork())

  /** The JavaScript side of a body: copies each chunk out of a small shared buffer. */
  private class JsReader : JsStreamSourceBridge {
    // Only four bytes, so a 20-byte body comes through in several chunks. onBytes copies from
    // index 0, so each chunk is expected at the start of the buffer.
    override val buffer: ByteBuffer = ByteBuffer.allocate(4)
    val bytes = ByteArrayOutputStream()
    val events = mutableListOf<String>()
    // Released by either close or error; read fails its check when neither comes within 10 s.
    private val done = CountDownLatch(1)

    override fun onBytes(count: Int) = bytes.write(buffer.array(), 0, count)

    override fun onClose() = finish("close")

    override fun onError(type: ErrorType, message: String?) = finish("error $type")

    private fun finish(event: String) {
      events.add(event)
      done.countDown()
    }

    fun read(result: RequestResult) = apply {
      result.bodyStreamReaderThread!!.start(this)
      check(done.await(10, TimeUnit.SECONDS))
    }
  }

  private fun request(url: String): Pair<RequestResult, com.valsafen.android.core.jsenv.AbortController> {
    val results = java.util.concurrent.LinkedBlockingQueue<RequestResult>()
    val controller = bridge.makeRequest(RequestOptions().apply {
      this.url = url
      // Headers are a flat array of names and values, and the test server echoes the X-Token value
      // into the body.
      headers = arrayOf("X-Token", "t1")
    }, "request-1") { _, result -> results.add(result) }
    // Waits up to 10 s for the callback; a missing result fails on the non-null assertion.
    return results.poll(10, TimeUnit.SECONDS)!! to controller
  }

  @After
  fun stop() = server.close()

  @Test
  fun theCoreRequestsAreAnsweredAndTheirBodiesStreamedToJavaScript() {
    server.respond = { 200 to "segment-bytes-for-${it.header("X-Token")}" }
    val (result, _) = request(server.url + "/seg1.m4s")
    assertNull(result.error)
    assertEquals(server.url + "/seg1.m4s", result.url)
    assertEquals(200, result.statusCode)
    // Each value follows its name. 20 is the length of segment-bytes-for-t1.
    assertEquals("20", result.headers[result.headers.indexOf("content-length") + 1])
    val reader = JsReader().read(result)
    assertEquals("segment-bytes-for-t1", reader.bytes.toString())
    assertEquals(listOf("close"), reader.events)
  }

  @Test
  fun dataUrlsAreDecodedAtOnce() {
    val (result, _) = request("data:text/plain;base64,SGVsbG8sIGNvcmU=")
    assertEquals(200, result.statusCode)
    // The only header is the content type taken from the data URL's media type.
    assertEquals(listOf("Content-Type", "text/plain"), result.headers.toList())
    assertEquals("Hello, core", JsReader().read(result).bytes.toString())
    assertEquals("Failed to parse data url.", request("data:nonsense").first.error?.message)
  }

  @Test
  fun anAbortedRequestReportsTheAbortOnceAndStreamsNothing() {
    val (result, controller) = request(server.url + "/seg2.m4s")
    controller.abort()
    // Aborting twice still reports a single ABORT error. The sleep leaves time for a second event
    // before the check, and no body bytes arrive.
    controller.abort()
    val reader = JsReader().read(result)
    Thread.sleep(200)
    assertEquals(listOf("error ABORT"), reader.events)
    assertEquals(0, reader.bytes.size())

    val unreachable = request("http://127.0.0.1:1/seg3.m4s").first
    // A refused connection is typed UNKNOWN and keeps the ConnectException as its error.
    assertEquals(ErrorType.UNKNOWN, unreachable.errorType)
    assertEquals(java.net.ConnectException::class.java, unreachable.error!!.javaClass)
  }
}
