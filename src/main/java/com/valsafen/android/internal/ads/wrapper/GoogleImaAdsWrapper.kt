/*
 * Forwards every IMA event type listed in AdsApiWrapper from the player's ads API to the
 * AdEventDispatcher, keeping each event's type, ad and data and adding the ad error for error
 * events. Questions about state are read straight from the ads API, with the current break and ads
 * cast to IMA types, and no pending breaks are reported. Listeners are stored by type so release
 * can end playback and remove them.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.GoogleImaAd
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.player.Player

internal class GoogleImaAdsWrapper(
  player: Player,
  imaIntegration: GoogleImaIntegration,
  private val eventDispatcher: AdEventDispatcher
) : BaseAdsWrapper() {

  private val ads: Ads = player.ads
  private val listeners: HashMap<GoogleImaAdEventType, EventListener<GoogleImaAdEvent>> = HashMap()

  init {
    for (type in AdsApiWrapper.ALL_IMA_AD_EVENTS) {
      addListener(type, ::onImaAdEvent)
    }
  }

  override fun onAdsStarted() = Unit

  override fun onAdsStopped() = Unit

  override fun isPlaying(): Boolean {
    return ads.isPlaying
  }

  override fun getCurrentAdBreak(): GoogleImaAdBreak? {
    // The cast to a nullable type lets a missing break through as null, but a break of any other
    // type throws ClassCastException.
    return ads.currentAdBreak as GoogleImaAdBreak?
  }

  override fun getCurrentAds(): List<GoogleImaAd> {
    // Every ad is cast, so one ad that is not a GoogleImaAd makes the whole call throw.
    return ads.currentAds.map { it as GoogleImaAd }
  }

  override fun getPendingAds(): List<AdBreak> {
    return emptyList()
  }

  /**
   * Playback is ended before the listeners are removed, and the cleared map leaves nothing for a
   * later call to remove.
   */
  override fun release() {
    endPlayback()
    for ((type, listener) in listeners) {
      ads.removeEventListener(type, listener)
    }
    listeners.clear()
  }

  private fun onImaAdEvent(event: GoogleImaAdEvent) {
    // The error is null unless the event is a GoogleImaAdErrorEvent.
    val error = (event as? GoogleImaAdErrorEvent)?.adError
    eventDispatcher.dispatchAdEvent(event.type, event.ad, event.adData, error)
  }

  private fun addListener(type: GoogleImaAdEventType, listener: EventListener<GoogleImaAdEvent>) {
    listeners[type] = listener
    ads.addEventListener(type, listener)
  }
}
