package com.valsafen.android.api.ads

import com.valsafen.android.api.error.ErrorCode

/**
 * What the player gives a [ServerSideAdIntegrationHandler] to tell it about the ads of its integration: the breaks
 * and ads it schedules, and when each ad begins, progresses, ends or fails.
 */
interface ServerSideAdIntegrationController {
    /** The name the integration was registered with. */
    val integration: String

    val ads: List<Ad>

    val adBreaks: List<AdBreak>

    fun createAdBreak(props: AdBreakInit): AdBreak

    fun updateAdBreak(adBreak: AdBreak, props: AdBreakInit)

    /** Removes the break with its ads. */
    fun removeAdBreak(adBreak: AdBreak)

    fun removeAllAds()

    /** Creates an ad in [adBreak], or without one in the break at the ad's time offset (made when there is none). */
    fun createAd(init: AdInit, adBreak: AdBreak? = null): Ad

    fun updateAd(ad: Ad, props: AdInit)

    fun beginAd(ad: Ad)

    fun endAd(ad: Ad)

    fun removeAd(ad: Ad)

    fun skipAd(ad: Ad)

    /** The share of the playing ad played so far, 0 to 1. */
    fun updateAdProgress(ad: Ad, progress: Double)

    /** An error that leaves the integration working: an ad error event. */
    fun error(error: Throwable)

    /** An error that stops the integration: an error of the player. */
    fun fatalError(error: Throwable, code: ErrorCode)
}
