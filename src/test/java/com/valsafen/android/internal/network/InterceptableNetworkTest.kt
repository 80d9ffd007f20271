/*
 * Runs InterceptableNetwork against a LoopbackServer. Each request is built with
 * createInterceptableRequest and opened inside runBlocking, then the test checks the response's
 * status, headers and body and the request the server recorded. Interceptors added to the network
 * rewrite the outgoing request and the response, or answer the request themselves. Redirects,
 * error statuses, an unsupported protocol and a refused connection are covered as well. The server
 * is a field of the test instance and is closed after each test.
 */
package com.valsafen.android.internal.network

import be.telvazo.app.LoopbackServer
import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InterceptableNetworkTest {
  private val server = LoopbackServer()
  private val network = InterceptableNetwork()

  @After
  fun stop() = server.close()

  /**
   * Appends the path to the server's base URL and runs open inside runBlocking, so each test stays
   * synchronous and gets the opened response directly.
   */
  private fun open(method: String, path: String, headers: Map<String, String> = emptyMap(), body: ByteArray? = null) =
    runBlocking { network.createInterceptableRequest(method, URL(server.url + path), headers, body).open() }

  @Test
  fun requestsCarryTheirHeadersAndBodyAndGiveTheResponse() {
    // The echo puts the method and body in the response. A GET has no body, so "got GET " ends in
    // a space and is 8 bytes long, which is the Content-Length checked below.
    server.respond = { 201 to "got ${it.method} ${it.body}" }
    server.headers = { mapOf("X-Echo" to it.header("X-Token")!!) }

    val get = open("GET", "/manifest.mpd", mapOf("X-Token" to "t1"))
    assertEquals(201 to "got GET ", get.status to runBlocking { get.getBody().decodeToString() })
    // Both spellings of the header name find the value, so lookup in the response headers ignores
    // case.
    assertEquals("t1", get.headers["x-echo"])
    assertEquals("t1", get.headers["X-Echo"])
    assertEquals("8", get.headers["Content-Length"])

    val post = open("POST", "/report", mapOf("X-Token" to "t2"), "payload".toByteArray())
    assertEquals("got POST payload", runBlocking { post.getBody().decodeToString() })
    // The first take yields the earlier GET and the second the POST, so recorded requests come
    // back in the order they arrived.
    server.take()
    val sent = server.take()
    assertEquals("/report" to "payload", sent.path to sent.body)
  }

  @Test
  fun interceptorsChangeTheRequestTheResponseAndItsBody() {
    server.respond = { 200 to "chunk-of-${it.path}" }
    network.addHTTPInterceptor(object : HTTPInterceptor {
      override suspend fun onRequest(request: InterceptableHTTPRequest) {
        // Resolving "/rewritten" against the current URL keeps its scheme, host and port and
        // replaces only the path.
        request.url = URL(request.url, "/rewritten")
        request.headers = request.headers + ("X-Added" to "yes")
      }

      override suspend fun onResponse(response: InterceptableHTTPResponse) {
        response.status = 299
        // The chunk transform runs before the body transform: "chunk-of-/rewritten" is upper-cased
        // first and then wrapped in brackets.
        response.onChunk { it.decodeToString().uppercase().toByteArray() }
        response.onBody { ("[" + it.decodeToString() + "]").toByteArray() }
      }
    })
    val response = open("GET", "/original")
    assertEquals(299, response.status)
    assertEquals("[CHUNK-OF-/REWRITTEN]", runBlocking { response.getBody().decodeToString() })
    val sent = server.take()
    assertEquals("/rewritten" to "yes", sent.path to sent.header("X-Added"))

    val answering = object : HTTPInterceptor {
      override suspend fun onRequest(request: InterceptableHTTPRequest) {
        // The interceptor answers with its own response, status 203 and body "local", instead of a
        // server reply.
        request.respondWith(CompleteHTTPResponse(request, request.url, mapOf("a" to "b"), 203, "Cached", "local".toByteArray()))
      }
    }
    network.addHTTPInterceptor(answering)
    val answered = open("GET", "/never-sent")
    // The first interceptor's onResponse still runs on the answered response, turning 203 into 299
    // and "local" into "[LOCAL]".
    assertEquals(299 to "[LOCAL]", answered.status to runBlocking { answered.getBody().decodeToString() })
    network.removeHTTPInterceptor(answering)
  }

  @Test
  fun redirectsAreFollowedErrorStatusesAnsweredAndConnectionFailuresThrow() {
    // A 308 on /moved with a Location header sends the request to /new-home; /gone answers 404
    // with an empty body.
    server.respond = { if (it.path == "/moved") 308 to "" else if (it.path == "/gone") 404 to "" else 200 to "at ${it.path}" }
    server.headers = { if (it.path == "/moved") mapOf("Location" to "/new-home") else emptyMap() }
    val moved = open("GET", "/moved")
    assertEquals(200, moved.status)
    // After the redirect, the response's url is the final address rather than the one requested.
    assertEquals(URL(server.url + "/new-home"), moved.url)
    assertEquals("at /new-home", runBlocking { moved.getBody().decodeToString() })

    val gone = open("GET", "/gone")
    // An error status comes back as an ordinary response with an empty body and is not thrown.
    assertEquals(404 to "", gone.status to runBlocking { gone.getBody().decodeToString() })

    val ftp = network.createInterceptableRequest("GET", URL("ftp://127.0.0.1/x"), emptyMap())
    // The ftp request is created without error and refused only when it is opened.
    val refused = assertThrows(IllegalArgumentException::class.java) { runBlocking { ftp.open() } }
    assertEquals("Unsupported protocol [ftp], Only Http(s) is supported.", refused.message)

    // The test expects no listener on port 1 of the loopback address, so open throws
    // ConnectException.
    val unreachable = network.createInterceptableRequest("GET", URL("http://127.0.0.1:1/x"), emptyMap())
    assertThrows(ConnectException::class.java) { runBlocking { unreachable.open() } }
  }
}
