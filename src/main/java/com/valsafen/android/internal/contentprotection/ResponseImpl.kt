/*
 * A holder of a content-protection response: the request it answers, its URL, status, status text,
 * headers and body, all fixed at construction.
 */
package com.valsafen.android.internal.contentprotection

import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response

internal class ResponseImpl(
  override val request: Request,
  override val url: String,
  override val status: Int,
  override val statusText: String,
  override val headers: Map<String, String>,
  override val body: ByteArray,
) : Response
