/*
 * Event of type INTENTTOFALLBACK, timestamped when constructed, with no payload beyond its type
 * and date.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.IntentToFallbackEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

internal class FallbackIntentEvent: BaseTheoLiveEvent<IntentToFallbackEvent>(
    TheoLiveEventTypes.INTENTTOFALLBACK, Date()), IntentToFallbackEvent {
}
