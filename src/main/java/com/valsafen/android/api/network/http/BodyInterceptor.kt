package com.valsafen.android.api.network.http

/**
 * Changes the whole body of a response.
 */
fun interface BodyInterceptor {
    suspend fun onBody(body: ByteArray): ByteArray
}
