package com.valsafen.android.internal.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * The TLS settings of the player's HTTPS requests, shared by all of them.
 */
internal class SslConfig private constructor(val socketFactory: SSLSocketFactory) {

  companion object {
    @Volatile
    private var shared: SslConfig? = null

    /**
     * The shared settings; a [trustManager] replaces them by ones that trust what it trusts. Null while none were
     * set: the platform's defaults apply.
     */
    fun getSharedInstance(trustManager: X509TrustManager?): SslConfig? {
      if (trustManager != null) {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustManager), null)
        shared = SslConfig(context.socketFactory)
      }
      return shared
    }
  }
}

/** The host-name verification of the player's HTTPS requests: the platform's. */
internal val hostNameVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
