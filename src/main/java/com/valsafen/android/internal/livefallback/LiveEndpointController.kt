package com.valsafen.android.internal.livefallback

import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.event.ErrorEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.Date

internal class LiveEndpointController {

    /**
     * If while in bad network mode, the bitrate selection is for a reason other than network conditions,
     * expect a switch out from bad network mode.
     */
    private inner class QualityChangeListener<E : Event<E>> : EventListener<E> {

        override fun handleEvent(event: E) {
            val applyEvent = event as ActiveQualityChangedEvent

            val percentageBitrateRemoteVideoQuality = applyEvent.quality as VideoQuality

            if (!percentageBitrateRemoteVideoQuality.isBadNetworkOnly()) {
                exitBadNetworkMode()
            }
        }

    }

    private inner class ErrorEventDispatchTask(
        private val valsaFenException: ValsaFenException,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            Logger.trace { "Forwarding error event $valsaFenException" }
            valsaFen.dispatchEvent(
                ErrorEvent(
                    Date(),
                    valsaFenException,
                )
            )
        }
    }

    private class ThresholdPredicate(private val threshold: Long) : (Long) -> Boolean {
        override fun invoke(value: Long): Boolean = value < threshold
    }

    private inner class StallTimeoutTask : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            delay(MAX_ALLOWED_STALL_TIME)
            Logger.trace { "Stall timeout expired" }
            handleStallTimeout(true)
        }
    }
    
}
