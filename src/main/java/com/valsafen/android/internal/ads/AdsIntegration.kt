package com.valsafen.android.internal.ads

import com.valsafen.android.api.Integration
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.source.addescription.AdDescription

/**
 * Interface for the ads integration that takes care of the ad's orchestration over the internal api.
 */
interface AdsIntegration : Integration {
  /**
   * Schedules an Ad.
   * @param adDescription Description of the new ad to schedule.
   */
  fun schedule(adDescription: AdDescription)

  /**
   * Tries to skip the active ad.
   */
  fun skip()

  /**
   * Returns a list of ads that will be played in the active ad break.
   *
   * @return List of ads to be played in the active ad break
   */
  fun getCurrentAds(): List<Ad>

  /**
   * The nullable type allows there to be no active ad break. getCurrentAds lists the ads in the
   * one that is active.
   */
  val currentAdBreak: AdBreak?

  /**  Returns a list of ads that are scheduled, i.e. will be played as part of a future ad break.
   *
   * @return List of ads of future ad breaks
   */
  val scheduledAds: List<Ad>

  /**
   * Tells ad playback apart from content playback.
   */
  val isAdPlaying: Boolean
}
