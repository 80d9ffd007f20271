package com.valsafen.android.api.ads.wrapper

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.EventType

/**
 * The app's receiver of the ad events an [AdsApiWrapper] forwards: an ad's or a break's event of [type], with IMA's ad
 * data and error where there are.
 */
interface AdEventDispatcher {
    fun dispatchAdEvent(type: EventType<*>, ad: Ad?, adData: Map<String, Any?>?, error: AdError?)

    fun dispatchAdBreakEvent(type: EventType<*>, adBreak: AdBreak?, adData: Map<String, Any?>?, error: AdError?)
}
