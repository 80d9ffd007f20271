/*
 * Checks that the analytics reporter posts errors, licence errors and impressions as
 * Base64-encoded JSON arrays in a form body, to an address read from system properties, and that
 * it tries a second address when the first can't be reached. A loopback server receives the posts,
 * and the callback puts each outcome in a blocking queue. Each test therefore polls the queue for
 * up to 10 s for the asynchronous send. The properties are set before each test and cleared after
 * it, and the server is closed.
 */
package com.valsafen.android.internal.analytics

import android.util.Base64
import be.telvazo.app.LoopbackServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.license2.LicenseContainer
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.reporting.Report
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The licences here are expired: the player check refuses them, the reports still go out. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsReporterTest {
  private val server = LoopbackServer()
  /**
   * Filled from the reporter's callback; poll with a timeout waits until a send has finished or
   * failed.
   */
  private val outcomes = LinkedBlockingQueue<String>()
  private val callback = object : AnalyticsReporterTask.Callback {
    override fun onReportSent(report: Report) {
      outcomes.add("sent")
    }

    override fun onException(exception: ValsaFenException, report: Report) {
      outcomes.add("failed ${exception.code}")
    }
  }

  /**
   * Reporters in these tests differ only in the licence flag that decides whether impression
   * reports are sent, and all run on Dispatchers.IO.
   */
  private fun reporter(sendImpressions: Boolean) = AnalyticsReporter(
    LicenseContainer(
      LicenseData("key-1", listOf("telvazo.be"), 0L, 0L, "customer-1", listOf("android"), sendImpressions, null)
    ),
    dispatcher = Dispatchers.IO,
  )

  /** The next report the server receives: the decoded JSON array of its form body. */
  private fun nextReport(): JsonArray {
    val request = server.take()
    assertEquals("POST" to "application/x-www-form-urlencoded", request.method to request.header("Content-Type"))
    // The body is Base64 of a JSON array, so it is decoded before parsing.
    return JsonParser.parseString(String(Base64.decode(request.body, Base64.DEFAULT))).asJsonArray
  }

  @Before
  fun pointReportsAtTheServer() {
    System.setProperty("valsafen.analytics.uri", server.url + "/report")
    System.setProperty("valsafen.analytics.fallbackUri", server.url + "/fallback")
  }

  @After
  fun stop() {
    System.clearProperty("valsafen.analytics.uri")
    System.clearProperty("valsafen.analytics.fallbackUri")
    server.close()
  }

  @Test
  fun errorsAndImpressionsAreReportedInSequenceWithinAnImpression() {
    val reporter = reporter(sendImpressions = true)
    reporter.reportError("decoder failed", 12_500, callback)
    val error = nextReport()
    assertEquals("sent", outcomes.poll(10, TimeUnit.SECONDS))
    // An error report has seven elements. Element 2 is the licence key encoded as URL-safe Base64
    // with no wrapping or padding.
    assertEquals(7, error.size())
    assertEquals(Base64.encodeToString("key-1".toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING), error[2].asString)
    // Element 5 holds the source's MIME type, which is "unknown" until an impression names a
    // source.
    assertEquals(listOf("8.6.2", reporter.impressionId, "unknown"), (3..5).map { error[it].asString })
    // Element 6 lists the events, each as kind, sequence number, then its own fields; this first
    // error has sequence 0.
    assertEquals("""[["error",0,"decoder failed",12500]]""", error[6].toString())

    reporter.reportLicenseError("expired", callback)
    // The licence error continues the same impression's sequence, so it gets 1.
    assertEquals("""[["licenseError",1,"expired"]]""", nextReport()[6].toString())
    reporter.reportNewImpression("https://telvazo.be/a.m3u8", SourceType.HLS, callback)
    val impression = nextReport()
    // A new impression keeps element 1 but gets a new impression id in element 4, restarts the
    // sequence at 0, and maps HLS to application/x-mpegurl.
    assertEquals(error[1], impression[1])
    assertNotEquals(error[4], impression[4])
    assertEquals("application/x-mpegurl", impression[5].asString)
    assertEquals("""[["impression",0,"https://telvazo.be/a.m3u8","application/x-mpegurl"]]""", impression[6].toString())
  }

  @Test
  fun impressionsNeedTheLicencesConsentAndReportsFallBackToTheSecondAddress() {
    reporter(sendImpressions = false).run {
      // With the flag off, neither impression is posted, so the first request the server takes
      // afterwards is the fallback one.
      reportNewImpression("https://telvazo.be/a.mpd", SourceType.DASH, callback)
      reportNewTheoAdsImpression(callback)
    }
    // A primary address on port 1 of the loopback host is expected to refuse the connection, so
    // the report goes to the fallback path.
    System.setProperty("valsafen.analytics.uri", "http://127.0.0.1:1/report")
    reporter(sendImpressions = true).reportNewTheoAdsImpression(callback)
    val request = server.take()
    assertEquals("/fallback", request.path)
    assertEquals("sent", outcomes.poll(10, TimeUnit.SECONDS))

    System.setProperty("valsafen.analytics.fallbackUri", "http://127.0.0.1:1/fallback")
    reporter(sendImpressions = true).reportError("lost", 0, callback)
    // With both addresses unreachable, the callback receives onException with NETWORK_ERROR.
    assertEquals("failed ${ErrorCode.NETWORK_ERROR}", outcomes.poll(10, TimeUnit.SECONDS))
  }
}
