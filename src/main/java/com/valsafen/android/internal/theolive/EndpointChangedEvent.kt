/*
 * Event of type PUBLICATIONLOADED, timestamped when constructed, whose getChannelId returns the
 * channel string given to the constructor.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.PublicationLoadedEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

internal class EndpointChangedEvent(private val channel: String): BaseTheoLiveEvent<PublicationLoadedEvent>(
    TheoLiveEventTypes.PUBLICATIONLOADED,
    Date()
), PublicationLoadedEvent {

  override fun getChannelId(): String {
    return channel
  }
}
