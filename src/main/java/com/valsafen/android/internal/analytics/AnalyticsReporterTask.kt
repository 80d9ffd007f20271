/*
 * Wraps one analytics event in a Report and posts it on a coroutine, trying a primary URI and then
 * a fallback. The constructor stores the event as a one-element list and, for a new-impression
 * event, keeps its source type for the report header. sendReport builds the report inside the
 * coroutine, so the timestamp is taken when the coroutine runs. It then encodes the report with
 * Codec.http and reports the outcome through the optional Callback.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.collections.Codec
import com.valsafen.android.internal.reporting.AnalyticsEvent
import com.valsafen.android.internal.reporting.EventType
import com.valsafen.android.internal.reporting.NewImpressionEvent
import com.valsafen.android.internal.reporting.Report
import com.valsafen.android.internal.reporting.ReportSender
import com.valsafen.android.internal.license2.LicenseData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sends a single report holding one analytics event
class AnalyticsReporterTask internal constructor(
    private val reporterAPI: ReportSender,
    event: AnalyticsEvent,
    private val impressionId: String?,
    private val licenseData: LicenseData
) {
    private val events: List<AnalyticsEvent> = listOf(event)
    private var sourceType: SourceType? = null

    init {
        if (event.eventType === EventType.NEW_IMPRESSION) {
            // The cast relies on NEW_IMPRESSION events being NewImpressionEvent instances; every
            // other event type leaves sourceType null.
            sourceType = (event as NewImpressionEvent).sourceType
        }
    }

    /**
     * Both methods are called from inside the launched coroutine, on a thread of the given
     * dispatcher, not on the caller's thread.
     */
    interface Callback {
        fun onReportSent(report: Report)
        fun onException(exception: ValsaFenException, report: Report)
    }

    fun sendReport(dispatcher: CoroutineDispatcher, callback: Callback?) {
        // Each call makes its own scope from the dispatcher, and nothing here keeps a reference to
        // the launched job.
        val scope = CoroutineScope(dispatcher)
        scope.launch {
            val report = Report(
                System.currentTimeMillis(),
                reporterAPI.sessionId,
                licenseData.encodeKey(),
                "8.6.2",
                impressionId,
                sourceType,
                events
            )
            // The same encoded bytes are used for both the primary attempt and the fallback
            // attempt.
            val reportData = Codec.http.encode(report.serialize())
            // First report to ANALYTICS_URI, then send to ANALYTICS_CLOUDFRONT_URI if that fails
            var sent = reporterAPI.sendReport(reportData, ANALYTICS_URI)
            // The fallback is tried only when the primary send returns false.
            if (!sent) {
                sent = reporterAPI.sendReport(reportData, ANALYTICS_CLOUDFRONT_URI)
            }
            if (sent) {
                callback?.onReportSent(report)
            } else {
                // When both attempts fail, nothing is thrown; the NETWORK_ERROR exception goes to
                // the callback together with the unsent report.
                val exception = ValsaFenException(ErrorCode.NETWORK_ERROR, "Failed to send analytics report")
                callback?.onException(exception, report)
            }
        }
    }

    companion object {
        // The system properties valsafen.analytics.uri and valsafen.analytics.fallbackUri point them elsewhere.
        val ANALYTICS_URI: String get() = System.getProperty("valsafen.analytics.uri", "https://license.vendor.example")
        val ANALYTICS_CLOUDFRONT_URI: String
            get() = System.getProperty("valsafen.analytics.fallbackUri", "https://licensing.vendor.example/t")
    }
}
