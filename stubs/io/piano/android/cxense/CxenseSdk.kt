// Stand-in for the Cxense SDK (io.piano.android.cxense), which is not served: keeps the configuration and one user id,
// and delivers each pushed event as an HTTP POST of its fields and the credentials to the API address, the system
// property "cxense.endpoint" (default BuildConfig.SDK_ENDPOINT).
package io.piano.android.cxense

import com.google.gson.Gson
import io.piano.android.cxense.model.Event
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors

class CxenseSdk private constructor() {
  val configuration = CxenseConfiguration()
  val userId: String = UUID.randomUUID().toString()
  private val sender = Executors.newSingleThreadExecutor()

  fun pushEvents(vararg events: Event) {
    val credentials = configuration.credentialsProvider
    val body = Gson().toJson(mapOf("userId" to userId, "consent" to configuration.consentSettings, "events" to events))
    sender.execute {
      try {
        val connection = URL(System.getProperty("cxense.endpoint", BuildConfig.SDK_ENDPOINT) + "/dmp/push")
          .openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        credentials?.let { connection.setRequestProperty("X-cXense-Authentication", "username=${it.getUsername()} apikey=${it.getApiKey()}") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.responseCode
        connection.disconnect()
      } catch (e: IOException) {
        Log.w("CxenseSdk", "event not delivered: $e")
      }
    }
  }

  companion object {
    private val sdk by lazy { CxenseSdk() }

    @JvmStatic
    fun getInstance() = sdk
  }
}
