package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError

/**
 * An error of Google IMA or DAI (AD_ERROR): [adError] tells what failed.
 */
interface GoogleImaAdErrorEvent : GoogleImaAdEvent {
    val adError: AdError?
}
