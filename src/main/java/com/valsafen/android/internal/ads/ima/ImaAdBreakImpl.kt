/*
 * Represents one IMA ad break whose ads are slotted by their position in the pod. setAdPodInfo
 * reserves one empty slot per ad in the pod and setAd fills a slot, so setAd needs setAdPodInfo to
 * have run first.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak
import com.valsafen.android.api.event.ads.AdIntegrationKind

internal class ImaAdBreakImpl(
    override val timeOffset: Int,
    override val integration: AdIntegrationKind
) : GoogleImaAdBreak {
    private val adSlots = ArrayList<ImaAdImpl?>()

    override val ads: List<ImaAdImpl>
        get() = adSlots.filterNotNull()
    override val customData: Any?
        get() = null
    override val customIntegration: String?
        get() = null

    override var imaAdPodInfo: AdPodInfo? = null
        private set

    fun setAdPodInfo(adPodInfo: AdPodInfo) {
        this.imaAdPodInfo = adPodInfo
        for (i in 0 until adPodInfo.totalAds) {
            adSlots.add(null)
        }
    }

    fun setAd(index: Int, ad: ImaAdImpl) {
        adSlots[index] = ad
    }

    override val maxDuration: Int
        get() {
            // Returns -1 until pod info is set; the pod's maximum duration is truncated to an int.
            val adPodInfo = imaAdPodInfo ?: return -1
            return adPodInfo.maxDuration.toInt()
        }

    override val maxRemainingDuration: Double
        get() = -1.0
}
