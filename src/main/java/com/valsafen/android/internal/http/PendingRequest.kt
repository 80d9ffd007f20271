package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import java.net.URL

/**
 * A request as the request interceptors see it: what they change, or the response they answer it with, is
 * applied to the real request by [finish].
 */
internal class PendingRequest(
  override var method: String,
  override var url: URL,
  override var headers: Map<String, String>,
  override var body: ByteArray?,
  override val type: RequestType,
  override val subType: RequestSubType,
  override val mediaType: RequestMediaType,
  override val responseType: ResponseType,
  override var connectTimeout: Int,
  override var readTimeout: Int,
) : InterceptableHTTPRequest {

  private var response: CompleteHTTPResponse? = null

  override fun respondWith(response: CompleteHTTPResponse) {
    this.response = response
  }

  fun finish(request: HttpRequestImpl) {
    request.update(method, url, headers, body, response, connectTimeout, readTimeout)
  }
}
