/*
 * Fetches a user's segment ids over HTTP on a worker thread, stores them by segment type and
 * reports the outcome through a callback. perform starts the thread and calls fetch. fetch signs
 * the POST with the header from authentication, checks the status and parses the JSON reply. The
 * ids then replace any ids stored earlier for that type.
 */
package com.belteren.segment

import com.belteren.Constants
import com.google.gson.JsonParser
import io.piano.android.cxense.BuildConfig
import io.piano.android.cxense.CxenseSdk
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/**
 * Asks the Cxense API for the segments of a user in the site group of [type] and keeps their ids in [SegmentStore].
 * The API address is the system property "cxense.endpoint", by default the SDK's endpoint.
 */
internal class SegmentRequest(private val cxUserId: String, private val type: UserSegmentType) {

  /**
   * completion runs on the worker thread, not on the caller's thread. It gets null on success or
   * the caught exception; on failure the stored ids stay as they were.
   */
  fun perform(completion: (Throwable?) -> Unit) {
    thread(name = "SegmentRequest") {
      val error = try {
        SegmentStore.set(type, fetch())
        null
      } catch (e: Exception) {
        e
      }
      completion(error)
    }
  }

  private fun fetch(): List<String> {
    val endpoint = System.getProperty("cxense.endpoint", BuildConfig.SDK_ENDPOINT)
    val connection = URL(endpoint + Constants.Url.userSegment).openConnection() as HttpURLConnection
    try {
      connection.requestMethod = "POST"
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json")
      connection.setRequestProperty("X-cXense-Authentication", authentication())
      val body = """{"identities":[{"id":"$cxUserId","type":"cx"}],"siteGroupIds":["${type.siteGroupId}"]}"""
      connection.outputStream.use { it.write(body.toByteArray()) }
      // Any status outside 2xx becomes an IOException, which perform passes to completion.
      if (connection.responseCode !in 200..299) {
        throw IOException("Segment request failed: HTTP ${connection.responseCode}")
      }
      val response = connection.inputStream.bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
      // A reply without a segments array, or an entry without an id, throws, and that error also
      // reaches completion.
      return response.getAsJsonArray("segments").map { it.asJsonObject.get("id").asString }
    } finally {
      connection.disconnect()
    }
  }

  private fun authentication(): String {
    val credentials = CxenseSdk.getInstance().configuration.credentialsProvider
      ?: throw IllegalStateException("Cxense credentials are not set")
    // The same ISO-8601 timestamp is both signed and sent in the header.
    val date = Instant.now().toString()
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(credentials.getApiKey().toByteArray(), "HmacSHA256"))
    // Each byte becomes two lowercase hex digits, so the 32-byte HMAC gives a 64-character string.
    val signature = mac.doFinal(date.toByteArray()).joinToString("") { "%02x".format(it) }
    return "username=${credentials.getUsername()} date=$date hmac-sha256-hex=$signature"
  }

}
