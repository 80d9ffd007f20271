package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.internal.collections.toByteArray
import java.net.URL
import java.util.TreeMap
import kotlinx.coroutines.flow.Flow

/**
 * The response to an [HttpRequestImpl]; its headers are looked up case-insensitively.
 */
class HttpResponse(
  val request: HTTPRequest,
  val url: URL,
  val headers: Map<String, String>,
  val status: Int,
  val statusText: String?,
  val body: ResponseBody,
) {
  /** Reads the whole body. */
  suspend fun getBody(): ByteArray = getBodyAsFlow().toByteArray()

  /**
   * Each call asks the body for a new flow, with a buffer size of 65536 bytes.
   */
  fun getBodyAsFlow(): Flow<ByteArray> = body.toFlow(BUFFER_SIZE)

  internal fun toInterceptable() = HttpResponseImpl(request, url, headers, status, statusText, body)

  internal companion object {
    const val BUFFER_SIZE = 65536
  }
}

/**
 * The header fields of a connection with lower-cased names, repeated values joined by ", " and without the
 * status line (whose name is null). Lookups ignore case.
 */
internal fun Map<String?, List<String>>.withLowercasedKeys(): Map<String, String> =
  TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).also { headers ->
    for ((name, values) in this) {
      // A null name is the status line, and leaving it out keeps every key non-null. For example,
      // Set-Cookie with values a and b becomes "set-cookie" → "a, b". Names that differ only in
      // case collide, and the last one read wins.
      if (name != null) headers[name.lowercase()] = values.joinToString(", ")
    }
  }
