/*
 * Builds analytics events for player errors, license errors and impressions, numbers them within
 * an impression, and hands each one to an AnalyticsReporterTask to be sent asynchronously.
 * impressionId and sequenceNumber are the shared state: sendEvent starts a new impression on a
 * NEW_IMPRESSION event or when none exists yet, then stamps the event with the next number.
 * Impression events pass through sendIfEnabled, which checks the license first; error events skip
 * that check.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.reporting.LicenseErrorEvent
import com.valsafen.android.internal.reporting.NewImpressionEvent
import com.valsafen.android.internal.reporting.NewTheoAdsImpressionEvent
import com.valsafen.android.internal.reporting.AnalyticsEvent
import com.valsafen.android.internal.reporting.EventType
import com.valsafen.android.internal.reporting.PlayerErrorEvent
import com.valsafen.android.internal.reporting.ReportSender
import com.valsafen.android.internal.license2.LicenseContainer
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AnalyticsReporter internal constructor(
    private val licenseHolder: LicenseContainer,
    private val reporterAPI: ReportSender = ReportSender(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Stays null until the first sendEvent or resetImpression; every report built afterwards
     * carries it.
     */
    var impressionId: String? = null
        private set
    var sequenceNumber = 0
        private set

    fun reportError(error: String, currentTime: Long, callback: AnalyticsReporterTask.Callback?) {
        sendEvent(PlayerErrorEvent(error, currentTime), callback)
    }

    fun reportLicenseError(error: String, callback: AnalyticsReporterTask.Callback?) {
        sendEvent(LicenseErrorEvent(error), callback)
    }

    fun reportNewImpression(source: String, type: SourceType?, callback: AnalyticsReporterTask.Callback?) {
        sendIfEnabled(NewImpressionEvent(source, type), callback)
    }

    fun reportNewTheoAdsImpression(callback: AnalyticsReporterTask.Callback?) {
        sendIfEnabled(NewTheoAdsImpressionEvent(), callback)
    }

    fun sendIfEnabled(event: AnalyticsEvent, callback: AnalyticsReporterTask.Callback?) {
        // Make sure that analytics are allowed
        licenseHolder.license?.let {
            // With no license, or with sendImpressions false, the event is dropped silently: the
            // callback is never invoked and the sequence number does not advance.
            if (it.sendImpressions) {
                sendEvent(event, callback)
            }
        }
    }

    fun resetImpression() {
        // Start new impression
        impressionId = UUID.randomUUID().toString()
        sequenceNumber = 0
    }

    fun sendEvent(event: AnalyticsEvent, callback: AnalyticsReporterTask.Callback?) {
        // For example, a first PlayerErrorEvent finds no impression, so a fresh UUID is made and
        // the error gets number 0; a later NEW_IMPRESSION event replaces the id and restarts
        // numbering at 0.
        if (event.eventType === EventType.NEW_IMPRESSION || !hasImpression()) {
            resetImpression()
        }
        // Post-increment gives events in one impression the numbers 0, 1, 2 and so on; it runs
        // before the license check, so a number is used up even when nothing is sent.
        event.sequenceNumber = sequenceNumber++
        val license = licenseHolder.license
        if (license != null) {
            val sender = AnalyticsReporterTask(reporterAPI, event, impressionId, license)
            sender.sendReport(dispatcher, callback)
        }
    }

    fun hasImpression(): Boolean {
        return impressionId != null
    }
}
