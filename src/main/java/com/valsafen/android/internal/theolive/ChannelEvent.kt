/*
 * Event of type PUBLICATIONLOADSTART, timestamped when constructed, that keeps the channel string
 * passed in and returns it unchanged from getChannelId.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.player.theolive.PublicationLoadStartEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import java.util.Date

/**
 * ChannelEvent class implementation
 */
internal class ChannelEvent(private val channel: String): BaseTheoLiveEvent<PublicationLoadStartEvent>(
    TheoLiveEventTypes.PUBLICATIONLOADSTART, Date()), PublicationLoadStartEvent {

    override fun getChannelId(): String {
      return channel
    }

}
