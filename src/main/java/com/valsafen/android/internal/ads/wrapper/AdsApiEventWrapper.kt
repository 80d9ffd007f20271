/*
 * Attaches one listener to the player's ads API for every type in two event-type lists from
 * AdsApiWrapper, and passes each event it receives on to the AdEventDispatcher as a single-ad
 * event, an ad-break event or both, always with an empty data map and no error. Questions about
 * playing state, the current break and the current ads are answered straight from the player's ads
 * API, and no pending breaks are reported. Each listener is kept in a map keyed by event type, so
 * release can end playback and then detach them all.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.api.player.Player

internal class AdsApiEventWrapper(
  player: Player,
  private val eventDispatcher: AdEventDispatcher
) : BaseAdsWrapper() {

  private val ads: Ads = player.ads
  /**
   * Holds the listener registered for each event type, so release can hand the same instance back
   * to removeEventListener.
   */
  private val listeners: HashMap<EventType<*>, EventListener<*>> = HashMap()

  /**
   * Listeners are attached during construction, so events start arriving as soon as the wrapper
   * exists; each function reference becomes a separate EventListener instance here.
   */
  init {
    for (type in AdsApiWrapper.ALL_AD_EVENTS) {
      addListener(type, ::forwardAdEvent)
    }
    for (type in AdsApiWrapper.ALL_IMA_AD_EVENTS) {
      addListener(type, ::forwardAdBreakEvent)
    }
  }

  override fun isPlaying(): Boolean {
    return ads.isPlaying
  }

  override fun getCurrentAdBreak(): AdBreak? {
    return ads.currentAdBreak
  }

  override fun getCurrentAds(): List<Ad> {
    return ads.currentAds
  }

  override fun getPendingAds(): List<AdBreak> {
    // Event wrapper does not schedule any of its own ads,
    // so none are considered as pending.
    return emptyList()
  }

  /**
   * Playback is ended before the listeners are detached, and the map is cleared afterwards, so a
   * second release has no listeners left to remove.
   */
  override fun release() {
    endPlayback()
    for ((type, listener) in listeners) {
      // Unchecked casts widen the stored wildcard types to the AdsEvent signature that
      // removeEventListener expects; erasure means they are not checked at runtime.
      ads.removeEventListener(type as EventType<AdsEvent<*>>, listener as EventListener<AdsEvent<*>>)
    }
    listeners.clear()
  }

  override fun onAdsStarted() = Unit

  override fun onAdsStopped() = Unit

  private fun addListener(type: EventType<*>, listener: EventListener<AdEvent<*>>) {
    listeners[type] = listener
    ads.addEventListener(type as EventType<AdsEvent<*>>, listener as EventListener<AdsEvent<*>>)
  }

  private fun forwardAdEvent(event: AdEvent<*>) {
    dispatchAdEvent(event)
  }

  private fun forwardAdBreakEvent(event: AdEvent<*>) {
    dispatchAdEvent(event)
  }

  /**
   * The two checks are separate ifs rather than else-if, so an event that is both a SingleAdEvent
   * and an AdBreakEvent goes out through both dispatcher calls.
   */
  private fun dispatchAdEvent(event: AdEvent<*>) {
    if (event is SingleAdEvent) {
      eventDispatcher.dispatchAdEvent(event.type, event.ad, emptyMap(), null)
    }
    if (event is AdBreakEvent) {
      eventDispatcher.dispatchAdBreakEvent(event.type, event.adBreak, emptyMap(), null)
    }
  }
}
