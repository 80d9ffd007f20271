package com.valsafen.android.api.network.http

/**
 * Changes each chunk of the body of a response as it arrives.
 */
fun interface ChunkInterceptor {
    suspend fun onChunk(chunk: ByteArray): ByteArray
}
