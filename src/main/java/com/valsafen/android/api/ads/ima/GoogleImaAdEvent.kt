package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.ads.GoogleImaAd
import com.valsafen.android.api.event.ads.SingleAdEvent

/**
 * An event of Google IMA or DAI ([type] a [GoogleImaAdEventType]): its ad, if it is about one, and IMA's ad data.
 */
interface GoogleImaAdEvent : SingleAdEvent<GoogleImaAdEvent> {
    override val ad: GoogleImaAd?

    val adData: Map<String, String>?
}
