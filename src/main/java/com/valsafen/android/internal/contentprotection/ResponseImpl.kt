package com.valsafen.android.internal.contentprotection

import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response

internal class ResponseImpl(
  val request: Request,
  val url: String,
  val status: Int,
  val statusText: String,
  val headers: Map<String, String>,
  val body: ByteArray,
) : Response
