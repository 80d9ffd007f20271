/*
 * Event of type EXITBADNETWORKMODE, stamped with its construction time, carrying nothing beyond
 * its type and date.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.ExitBadNetworkModeEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

internal class BadNetworkExitEvent : BaseTheoLiveEvent<ExitBadNetworkModeEvent>(
  TheoLiveEventTypes.EXITBADNETWORKMODE, Date()), ExitBadNetworkModeEvent {
}
