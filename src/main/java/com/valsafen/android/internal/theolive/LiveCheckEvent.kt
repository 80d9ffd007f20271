/*
 * Event of type PUBLICATIONOFFLINE, dated at construction, whose getChannelId returns the channel
 * string supplied to the constructor.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.PublicationOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

internal class LiveCheckEvent(private val channel: String) : BaseTheoLiveEvent<PublicationOfflineEvent>(
  TheoLiveEventTypes.PUBLICATIONOFFLINE, Date()), PublicationOfflineEvent {
  override fun getChannelId(): String {
    return channel
  }
}
