package com.valsafen.android.api.contentprotection

/**
 * The response to a content protection [Request].
 */
interface Response {
    val request: Request
    val url: String
    val status: Int
    val statusText: String
    val headers: Map<String, String>
    val body: ByteArray
}
