/*
 * Passes each received ActiveQualityChangedEvent straight to the AnalyticsTracker supplied at
 * construction by calling its onActiveQualityChanged method.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent

class QualityRelayCopy(private val tracker: AnalyticsTracker) :
    EventListener<ActiveQualityChangedEvent> {
    override fun handleEvent(event: ActiveQualityChangedEvent) {
        tracker.onActiveQualityChanged(event)
    }
}
