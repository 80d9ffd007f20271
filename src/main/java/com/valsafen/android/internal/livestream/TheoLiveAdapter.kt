/*
 * Implements the public TheoLive interface by forwarding every call to the wrapped
 * TheoLiveIntegration, while its EventDispatcherImpl base lets listeners receive TheoLiveEvent
 * values.
 */
package com.valsafen.android.internal.livestream

import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.player.theolive.TheoLive
import com.valsafen.android.internal.contentplayer.TheoLiveIntegration
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import kotlinx.coroutines.Deferred

internal class TheoLiveAdapter(
  private val theoLive: TheoLiveIntegration
) : EventDispatcherImpl<TheoLiveEvent<*>>(), TheoLive {

  override fun preloadChannels(channelIds: List<String>): Deferred<List<Channel>> {
    return theoLive.publicationService.preloadPublications(channelIds)
  }

  /**
   * No backing field: each get and set goes straight to the integration, so the value read always
   * matches the integration's current state.
   */
  override var badNetworkMode: Boolean
    get() = theoLive.getBadNetworkMode()
    set(value) {
      theoLive.setBadNetworkMode(value)
    }

  override fun goLive() {
    theoLive.hespApi.goLive()
  }

}
