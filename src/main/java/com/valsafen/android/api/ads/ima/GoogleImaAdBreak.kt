package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.valsafen.android.api.ads.AdBreak

/**
 * An ad break (pod) of Google IMA or DAI, with IMA's pod info once one of its ads is known.
 */
interface GoogleImaAdBreak : AdBreak {
    /**
     * Null until one of its ads is known; the DAI integration sets it when it creates the break.
     */
    val imaAdPodInfo: AdPodInfo?
}
