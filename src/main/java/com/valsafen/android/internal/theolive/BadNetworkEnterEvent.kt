/*
 * Event of type ENTERBADNETWORKMODE, stamped with its construction time, carrying nothing beyond
 * its type and date.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.EnterBadNetworkModeEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

internal class BadNetworkEnterEvent : BaseTheoLiveEvent<EnterBadNetworkModeEvent>(
  TheoLiveEventTypes.ENTERBADNETWORKMODE, Date()), EnterBadNetworkModeEvent {
}
