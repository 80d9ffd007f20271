/*
 * Decrypts AES-CBC data with PKCS5 padding under a key and IV fixed at construction. Chunks go
 * through update, and one doFinal ends the stream and returns any failure as a Result.
 */
package com.valsafen.android.core.player.drm

import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class NativeAesDecryptor (key: ByteBuffer, iv: ByteBuffer) {

  private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
    // Reads each buffer's backing array from arrayOffset for limit() bytes, so position is ignored
    // and the buffer needs an accessible array.
    init(Cipher.DECRYPT_MODE, SecretKeySpec(key.array(), key.arrayOffset(), key.limit(), "AES"), IvParameterSpec(iv.array(), iv.arrayOffset(), iv.limit()))
  }

  fun doFinal(): Result<ByteBuffer> =
    try {
      Result.success(ByteBuffer.wrap(cipher.doFinal()))
    } catch (e : Exception) {
      Result.failure(Exception("Error during AES128 decrypt.", e))
    }

  /**
   * Unlike doFinal, errors from update are thrown rather than wrapped.
   */
  fun update(data: ByteBuffer): ByteBuffer =
    ByteBuffer.wrap(cipher.update(data.array(), data.arrayOffset(), data.limit()))

  fun doFinal(data: ByteBuffer): Result<ByteBuffer> =
    try {
      Result.success(ByteBuffer.wrap(cipher.doFinal(data.array(), data.arrayOffset(), data.limit())))
    } catch (e : Exception) {
      Result.failure(Exception("Error during AES128 decrypt.", e))
    }
}
