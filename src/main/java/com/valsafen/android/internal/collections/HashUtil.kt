/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.valsafen.android.internal.collections

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Compute the MD5 hash of the input string, and return it as a hex string
 */
internal object HashUtil {
    fun md5(key: String): String {
        return try {
            val bytes = MessageDigest.getInstance("MD5")
                    .digest(key.toByteArray(StandardCharsets.UTF_8))
            val result = StringBuilder()
            for (b in bytes) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and gives
                // "ff".
                val hex = StringBuilder(Integer.toHexString(0xFF and b.toInt()))
                // Values below 16 give one digit; for example, 10 gives "a", which is padded to
                // "0a".
                while (hex.length < 2) {
                    hex.insert(0, "0")
                }
                result.append(hex)
            }
            result.toString()
        } catch (e: NoSuchAlgorithmException) {
            // impossible
            key
        }
    }
}
