/*
 * Turns Google IMA events for a DAI stream into dispatcher ad and ad-break events, building its
 * own ImaAdBreak and ImaAd records as the events arrive. CUEPOINTS_CHANGED adds breaks from the
 * DAI integration's cue points. Progress events find or create the break at the pod's time offset,
 * fill it with one placeholder ad per pod slot, and produce AD_BREAK_STARTED and STARTED the first
 * time a break or ad is reached. Every handler reads and writes currentAd and the inherited
 * adBreak. endPlayback sends closing events for any ad or break that is still open.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.player.Player
import pribenex.ads.ImaAd
import pribenex.ads.ImaAdBreak

internal class GoogleDaiAdsWrapper(
  private val player: Player,
  private val daiIntegration: GoogleDaiIntegration,
  private val eventDispatcher: AdEventDispatcher
) : BaseAdsWrapper() {

  private val ads = player.ads
  /**
   * Holds one listener per IMA event type; release walks this map to remove each one from the ads
   * API.
   */
  private val listeners: HashMap<GoogleImaAdEventType, EventListener<GoogleImaAdEvent>> = HashMap()
  /**
   * Holds the ad most recently reached in onAdEvent. It is cleared on COMPLETED, in onAdBreakEnded
   * and in endPlayback.
   */
  private var currentAd: ImaAd? = null

  /**
   * dispatchAdEvents also uses PROGRESS_EVENT_TYPES to decide whether it may send synthesized
   * break and ad start events.
   */
  companion object {
    private val PROGRESS_EVENT_TYPES = arrayOf(
      GoogleImaAdEventType.STARTED,
      GoogleImaAdEventType.FIRST_QUARTILE,
      GoogleImaAdEventType.MIDPOINT,
      GoogleImaAdEventType.THIRD_QUARTILE,
      GoogleImaAdEventType.COMPLETED
    )
    private val AD_INTERACTION_EVENT_TYPES = arrayOf(
      GoogleImaAdEventType.SKIPPED,
      GoogleImaAdEventType.AD_ERROR,
      GoogleImaAdEventType.AD_BUFFERING,
      GoogleImaAdEventType.AD_BREAK_FETCH_ERROR,
      GoogleImaAdEventType.CLICKED,
      GoogleImaAdEventType.TAPPED,
      GoogleImaAdEventType.ICON_TAPPED,
      GoogleImaAdEventType.ICON_FALLBACK_IMAGE_CLOSED
    )
  }

  init {
    for (type in PROGRESS_EVENT_TYPES) {
      addListener(type, ::onAdEvent)
    }
    addListener(GoogleImaAdEventType.AD_BREAK_ENDED, ::onAdBreakEnded)
    addListener(GoogleImaAdEventType.AD_PROGRESS, ::onAdProgress)
    addListener(GoogleImaAdEventType.CUEPOINTS_CHANGED, ::onCuePointsChanged)
    for (type in AD_INTERACTION_EVENT_TYPES) {
      addListener(type, ::onAdErrorEvent)
    }
  }

  override fun release() {
    endPlayback()
    for ((type, listener) in listeners) {
      ads.removeEventListener(type, listener)
    }
    listeners.clear()
  }

  override fun getCurrentAds(): List<Ad> {
    return if (currentAd != null) listOf(currentAd!!) else emptyList()
  }

  override fun getPendingAds(): List<ImaAdBreak> {
    // A break stays pending until onAdProgress sets isPlayed, which needs the player time to be
    // above zero.
    return adBreaks.filter { !it.isPlayed }
  }

  /**
   * Sends COMPLETED and AD_BREAK_ENDED, with null data, for any ad or break still open, and clears
   * each one so a repeat call sends nothing. Only then does the base endPlayback run.
   */
  override fun endPlayback() {
    // Clean up currently playing ads
    val adToEnd = currentAd
    if (adToEnd != null) {
      eventDispatcher.dispatchAdEvent(GoogleImaAdEventType.COMPLETED, adToEnd, null, null)
      currentAd = null
    }
    val adBreakToEnd = adBreak
    if (adBreakToEnd != null) {
      eventDispatcher.dispatchAdBreakEvent(GoogleImaAdEventType.AD_BREAK_ENDED, adBreakToEnd, null, null)
      adBreak = null
    }
    super.endPlayback()
  }

  private fun onCuePointsChanged(event: GoogleImaAdEvent) {
    for (cuePoint in daiIntegration.cuePoints) {
      // Converts the start to whole seconds: startTimeMs 65500 gives 65.5, then 65. A break
      // already at that offset is skipped, so repeated cue-point events add no duplicates.
      val timeOffset = (cuePoint.startTimeMs * 0.001).toInt()
      val existingAdBreak = adBreaks.firstOrNull { it.timeOffset == timeOffset }
      if (existingAdBreak == null) {
        val cuePointStartTime = cuePoint.startTimeMs * 0.001
        // For an end of 95500 ms, the duration is 95.5 - 65.5 = 30.0, passed as both 30 and 30.0,
        // with the offset truncated to 65.
        val duration = cuePoint.endTimeMs * 0.001 - cuePointStartTime
        adBreaks.add(ImaAdBreak(duration.toInt(), duration, cuePointStartTime.toInt(), null))
      }
    }
  }

  private fun onAdEvent(event: GoogleImaAdEvent) {
    var breakStarted = false
    var adStarted = false
    when (event.type) {
      GoogleImaAdEventType.STARTED -> isAdPlaying = true
      GoogleImaAdEventType.AD_BREAK_ENDED -> isAdPlaying = false
      else -> {}
    }
    // Events without an ad stop here, after the playing flag has already been updated.
    val imaAd = event.ad ?: return
    val adPodInfo = imaAd.imaAd.adPodInfo
    val timeOffset = adPodInfo.timeOffset
    var currentAdBreak = adBreak as ImaAdBreak?
    if (currentAdBreak == null) {
      // With no break open, the code reuses an unplayed break whose offset equals the pod's
      // timeOffset truncated, for example a cue-point break at 65 for a pod offset of 65.4.
      currentAdBreak = adBreaks.firstOrNull { it.timeOffset == timeOffset.toInt() && !it.isPlayed }
    }
    // If nothing matches, a new break is created from the pod's maxDuration, with the current
    // player time truncated as its offset.
    if (currentAdBreak == null) {
      val duration = imaAd.imaAd.adPodInfo.maxDuration
      val currentTime = player.currentTime

      // Create a new ad break
      currentAdBreak = ImaAdBreak(duration.toInt(), duration, currentTime.toInt(), imaAd.imaAd.adPodInfo)
      adBreaks.add(currentAdBreak)
    } else {
      // Initialize existing ad break
      if (currentAdBreak.imaAdPodInfo == null) {
        currentAdBreak.imaAdPodInfo = imaAd.imaAd.adPodInfo
      }
    }
    val totalAds = imaAd.imaAd.adPodInfo.totalAds
    // The first event for a break fills it with totalAds placeholders (3 gives indices 0 to 2) and
    // flags the break start, so AD_BREAK_STARTED goes out only once.
    if (currentAdBreak.ads.isEmpty()) {
      for (i in 0 until totalAds) currentAdBreak.ads.add(ImaAd(currentAdBreak))
      breakStarted = true
    }
    // adPosition counts from 1, so position 2 maps to index 1; a position outside 1..size makes
    // the lookup throw.
    val adIndex = imaAd.imaAd.adPodInfo.adPosition - 1
    val ad = currentAdBreak.ads[adIndex] as ImaAd
    // Only the first event for an ad fills its fields and sets state 2. Later quartile events for
    // the same ad therefore skip this block and do not resend STARTED.
    if (ad.state != 2) {
      ad.googleImaAd = imaAd
      val sdkAd = imaAd.imaAd
      val adId = sdkAd.adId
      sdkAd.vastMediaWidth
      sdkAd.vastMediaHeight
      sdkAd.duration
      ad.id = adId
      ad.companions = ArrayList()
      ad.skipOffset = -1
      ad.state = 2
      adStarted = true
    }
    // Both fields must be set before dispatchAdEvents, because it reads them rather than taking
    // them as arguments.
    currentAd = ad
    adBreak = currentAdBreak
    dispatchAdEvents(event.type as GoogleImaAdEventType, breakStarted, adStarted, event.adData)
    // Clearing happens after dispatch, so the COMPLETED event still carries the ad.
    if (event.type == GoogleImaAdEventType.COMPLETED) currentAd = null
  }

  private fun onAdErrorEvent(event: GoogleImaAdEvent) {
    // The error is taken only from GoogleImaAdErrorEvent instances and is null for every other
    // event.
    val error = (event as? GoogleImaAdErrorEvent)?.adError
    when (event.type) {
      GoogleImaAdEventType.SKIPPED,
      GoogleImaAdEventType.AD_ERROR,
      GoogleImaAdEventType.AD_BUFFERING,
      GoogleImaAdEventType.CLICKED,
      GoogleImaAdEventType.TAPPED,
      GoogleImaAdEventType.ICON_TAPPED,
      GoogleImaAdEventType.ICON_FALLBACK_IMAGE_CLOSED -> {
        eventDispatcher.dispatchAdEvent(event.type, this.currentAd, event.adData, error)
      }
      GoogleImaAdEventType.AD_BREAK_FETCH_ERROR -> {
        eventDispatcher.dispatchAdBreakEvent(event.type, this.adBreak, event.adData, error)
      }
      else -> {}
    }
  }

  /**
   * Always clears the playing flag and the current ad. An open break then has its remaining
   * duration set to zero, and AD_BREAK_ENDED is sent before adBreak is cleared, so the event still
   * carries the break.
   */
  private fun onAdBreakEnded(event: GoogleImaAdEvent) {
    isAdPlaying = false
    currentAd = null
    val currentAdBreak = adBreak as ImaAdBreak? ?: return
    currentAdBreak.maxRemainingDuration = 0.0
    dispatchAdEvents(event.type as GoogleImaAdEventType, false, false, event.adData)
    this.adBreak = null
  }

  private fun onAdProgress(event: GoogleImaAdEvent) {
    // Marking the open break as played removes it from getPendingAds.
    if (player.currentTime > 0) {
      (adBreak as ImaAdBreak?)?.let { it.isPlayed = true }
    }
  }

  private fun addListener(type: GoogleImaAdEventType, listener: EventListener<GoogleImaAdEvent>) {
    listeners[type] = listener
    ads.addEventListener(type, listener)
  }

  /**
   * For progress types, the synthesized start events go out before the type's own event. For
   * example, the first STARTED of a pod sends AD_BREAK_STARTED and then STARTED. STARTED has no
   * branch in the when, so it is sent only when adStarted is true.
   */
  private fun dispatchAdEvents(type: GoogleImaAdEventType, breakStarted: Boolean, adStarted: Boolean, adData: Map<String, Any?>?) {
    if (PROGRESS_EVENT_TYPES.contains(type)) {
      if (breakStarted) {
        eventDispatcher.dispatchAdBreakEvent(GoogleImaAdEventType.AD_BREAK_STARTED, this.adBreak, adData, null)
      }
      if (adStarted) {
        eventDispatcher.dispatchAdEvent(GoogleImaAdEventType.STARTED, this.currentAd, adData, null)
      }
    }
    // Forward selected event types, matched by name
    when (type) {
      GoogleImaAdEventType.AD_BREAK_ENDED -> {
        eventDispatcher.dispatchAdBreakEvent(type, this.adBreak, adData, null)
      }
      GoogleImaAdEventType.FIRST_QUARTILE, GoogleImaAdEventType.MIDPOINT, GoogleImaAdEventType.THIRD_QUARTILE,
      GoogleImaAdEventType.COMPLETED -> {
        eventDispatcher.dispatchAdEvent(type, this.currentAd, adData, null)
      }
      else -> {}
    }
  }
}
