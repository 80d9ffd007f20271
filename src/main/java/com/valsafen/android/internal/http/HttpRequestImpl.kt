/*
 * Sends one HTTP or HTTPS request through HttpURLConnection and wraps the reply as an HttpResponse
 * whose body stream is tied to the connection. open runs on the IO dispatcher and lets
 * interceptors see a PendingRequest before the request is sent. connect then configures and opens
 * the connection, and execute writes the body, follows redirects and builds the response.
 * Interceptors then see the response. The connection field is shared state: connect sets it, while
 * failures, interceptor errors and closing the body stream disconnect it.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.flow.flowOf

class HttpRequestImpl(
  override var method: String,
  override var url: URL,
  override var headers: Map<String, String>,
  override var body: ByteArray? = null,
  override val type: RequestType = RequestType.UNKNOWN,
  override val subType: RequestSubType = RequestSubType.UNKNOWN,
  override val mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
  override val responseType: ResponseType = ResponseType.UNKNOWN,
  override var connectTimeout: Int = 30000,
  override var readTimeout: Int = 30000,
  private val interceptors: ArrayList<HTTPInterceptor>? = null
) : HTTPRequest, AutoCloseable {

  /**
   * Set before the connection is made, so catch blocks and ConnectionInputStream.close can
   * disconnect whichever connection is current; each redirect replaces it.
   */
  internal var connection: HttpURLConnection? = null
  private var response: HttpResponse? = null
  /**
   * Never reset, so each instance can be opened at most once.
   */
  private var opened = false
  private val ioScope = CoroutineScope(Dispatchers.IO)
  /**
   * Job of the latest response body's scope; null until createResponseBody runs, and cancelled by
   * close.
   */
  private var runningRequestJob: Job? = null

  /**
   * Counts redirects followed by this instance; followRedirects stops at 2.
   */
  private var numberOfRedirections = 0

  @Throws(IOException::class)
  suspend fun open() = ioScope.async {
    // A second call throws even after the first request has finished.
    if (opened) {
      throw IllegalStateException("Request is already opened")
    }
    opened = true

    val interceptors = interceptors
    // The local val lets isNullOrEmpty smart-cast the list to non-null inside the block.
    if (!interceptors.isNullOrEmpty()) {
      val pendingRequest = toPendingRequest()
      interceptors.forEach { it.onRequest(pendingRequest) }
      // Interceptors receive a PendingRequest snapshot, and finish is then called with this
      // request.
      pendingRequest.finish(this@HttpRequestImpl)
    }

    // A response supplied through update is used as is, with no connection made.
    val response = response ?: connect().execute()
    if (interceptors.isNullOrEmpty()) {
      return@async response
    }
    try {
      val pendingResponse = response.toInterceptable()
      interceptors.forEach { interceptor -> interceptor.onResponse(pendingResponse) }
      pendingResponse.finish()
    } catch (e: Exception) {
      connection?.disconnect()
      throw e
    }
  }.await()

  val isHttps: Boolean
    get() = "https".equals(url.protocol, ignoreCase = true)

  val isHttp: Boolean
    get() = "http".equals(url.protocol, ignoreCase = true)

  internal suspend fun followRedirects(headers: Map<String, String>): HttpResponse? {
    val connection = connection ?: return null

    return when (connection.responseCode) {
      HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP,
      HttpURLConnection.HTTP_SEE_OTHER, 307, 308 -> {
        // A third redirect is not followed; null makes execute build the response from the
        // redirect itself.
        if (numberOfRedirections < 2) {
          val redirectedUrl: String? = headers["Location"]
          if (redirectedUrl != null) {
            numberOfRedirections++
            this.url = URL(this.url, redirectedUrl)
            // The follow-up goes through connect and execute again with the same method, headers
            // and body, so it recurses until a non-redirect or the limit.
            connect().execute()
          } else {
            null
          }
        } else {
          // No more redirections
          null
        }
      }
      else -> null
    }
  }

  // (re)set a new url and body fields:
  fun update(method: String, url: URL, headers: Map<String, String>, body: ByteArray? = null, response: CompleteHTTPResponse? = null, connectTimeout: Int, readTimeout: Int) {
    // Overwrites every request field. A given response is rewrapped with its body as a one-element
    // flow, so open returns it without connecting; a null response clears any earlier one.
    this.method = method
    this.url = url
    this.headers = headers
    this.body = body
    this.connectTimeout = connectTimeout
    this.readTimeout = readTimeout
    this.response = response?.let {
      HttpResponse(
        request = it.request,
        url = it.url,
        headers = it.headers,
        status = it.status,
        statusText = it.statusText,
        body = ResponseBody.FlowResponseBody(flowOf(it.body))
      )
    }
  }

  override fun close() {
    close(null)
  }

  fun close(cause: String? = null) {
    // Cancels only the latest body's scope and does nothing before a body exists; with no cause
    // the message reads "null".
    runningRequestJob?.cancel("request closed with cause: $cause")
  }

  @Throws(IOException::class)
  internal suspend fun connect(): HttpURLConnection {
    try {
      // runInterruptible lets coroutine cancellation interrupt the blocking connect.
      return runInterruptible {
        val urlConnection = url.openConnection().withSecurityConfig().apply {
          requestMethod = this@HttpRequestImpl.method
          // Only POST and PUT get an output stream; execute writes the body for these two methods
          // alone.
          doOutput = requestMethod == "POST" || requestMethod == "PUT"
          useCaches = true
          connectTimeout = this@HttpRequestImpl.connectTimeout
          readTimeout = this@HttpRequestImpl.readTimeout
          instanceFollowRedirects = true
          for (header in headers) {
            addRequestProperty(header.key, header.value)
          }
        }
        // Stored before connect() so the catch block can disconnect a connection that failed to
        // open.
        connection = urlConnection
        urlConnection.connect()
        urlConnection
      }
    } catch (e: Exception) {
      connection?.disconnect()
      throw e
    }
  }

  internal suspend fun HttpURLConnection.execute(): HttpResponse {
    val requestMethod = this@HttpRequestImpl.method
    if (requestMethod == "POST" || requestMethod == "PUT") {
      body?.let { bytes -> outputStream.use { it.write(bytes) } }
    }
    val headers = headerFields.withLowercasedKeys()
    // A followed redirect's response replaces this one.
    followRedirects(headers)?.let { return it }
    return HttpResponse(
      request = this@HttpRequestImpl,
      url = this.url,
      headers = headers,
      status = responseCode,
      statusText = responseMessage,
      body = createResponseBody(errorStream ?: if (responseCode >= 400) ByteArrayInputStream(ByteArray(0)) else inputStream)
    )
  }

  internal fun createResponseBody(stream: InputStream): ResponseBody {
    val job = Job()
    runningRequestJob = job

    // Adding job replaces ioScope's own job in the context, so cancelling it leaves ioScope
    // running.
    val scope = CoroutineScope(ioScope.coroutineContext + job)

    return ResponseBody.ScopedBody(ConnectionInputStream(stream), scope)
  }

  internal fun URLConnection.withSecurityConfig(): HttpURLConnection {
    return when {
      isHttps -> {
        this as HttpsURLConnection
        // When no shared config is returned, the connection keeps its default socket factory.
        val sslConfig = SslConfig.getSharedInstance(null)

        sslConfig?.let {
          this.sslSocketFactory = sslConfig.socketFactory
        }

        hostnameVerifier = hostNameVerifier
        this
      }
      isHttp -> this as HttpURLConnection
      else -> {
        // For example, an ftp URL throws here before any connection is opened.
        throw IllegalArgumentException("Unsupported protocol [${this@HttpRequestImpl.url.protocol}], Only Http(s) is supported.")
      }
    }
  }

  internal fun toPendingRequest(): PendingRequest {
    return PendingRequest(
      method = method,
      url = url,
      headers = headers,
      body = body,
      type = type,
      subType = subType,
      mediaType = mediaType,
      responseType = responseType,
      connectTimeout = connectTimeout,
      readTimeout = readTimeout
    )
  }

  // Closing the response stream also disconnects the underlying connection.
  inner class ConnectionInputStream(stream: InputStream) : BufferedInputStream(stream, 64 * 1024) {

    /**
     * connection is read when close runs, so after a redirect this disconnects the latest
     * connection, the one this stream reads from.
     */
    override fun close() {
      connection?.disconnect()
      super.close()
    }
  }
}
