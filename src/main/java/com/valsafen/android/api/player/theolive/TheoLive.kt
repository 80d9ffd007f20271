package com.valsafen.android.api.player.theolive

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import kotlinx.coroutines.Deferred

/**
 * THEOlive in the player: channels loaded ahead, the bad-network mode, and the THEOlive events.
 */
interface TheoLive : EventDispatcher<TheoLiveEvent<*>> {
    fun preloadChannels(channelIds: List<String>): Deferred<List<Channel>>

    var badNetworkMode: Boolean

    fun goLive()
}
