package com.belteren.skey

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/** Builds the user's skey: the SHA-256 hex of the trimmed, lower-cased e-mail address. */
class SkeyBuilder {

  class Skey(val key: String)

  private var email = ""

  fun setEmail(email: String) = apply { this.email = email }

  @Throws(NoSuchAlgorithmException::class)
  fun build(): Skey? {
    val normalized = email.trim().lowercase()
    if (normalized.isEmpty()) {
      return null
    }
    val digest = MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray())
    return Skey(digest.joinToString("") { "%02x".format(it) })
  }

}
