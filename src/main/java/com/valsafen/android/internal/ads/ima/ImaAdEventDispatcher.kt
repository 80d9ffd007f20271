package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.internal.ads3.AdErrorEventImpl
import com.valsafen.android.internal.ssai.AdsImpl
import java.util.Date

/**
 * Dispatches the events of Google IMA and DAI as the player's ads' events: the player's own ad events, each IMA event
 * as the Google IMA event of its name, and an IMA error as both an AD_ERROR of Google IMA and the player's ad error.
 */
internal class ImaAdEventDispatcher(private val ads: AdsImpl) {
    fun dispatchEvent(event: AdsEvent<*>) {
        ads.dispatchEventSync(event)
    }

    fun dispatchAdEvent(type: AdEvent.AdEventType, ad: ImaAdImpl?, adData: Map<String, String>?) {
        ads.dispatchEventSync(ImaAdEventImpl(GoogleImaAdEventType.valueOf(type.name), Date(), ad, adData))
    }

    fun dispatchAdError(error: AdError, ad: ImaAdImpl?, adData: Map<String, String>?) {
        ads.dispatchEventSync(ImaAdErrorEventImpl(GoogleImaAdEventType.AD_ERROR, Date(), ad, adData, error))
        ads.dispatchEventSync(AdErrorEventImpl(Date(), ad, error.message))
    }
}
