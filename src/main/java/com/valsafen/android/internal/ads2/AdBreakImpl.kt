/*
 * Tracks one ad break's ads in two lists: every ad added, and those added but not yet begun. addAd
 * appends to both and resets played, beginAd drops the ad from the scheduled list only, and
 * removeAd drops it from both. Max duration and custom data merge from AdBreakInit with non-null
 * fields only, as ads do.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.event.ads.AdIntegrationKind

@Suppress("INTERNAL_REFLECTION_IS_NOT_PUBLICLY_EXPOSED_ERROR")
internal class AdBreakImpl : AdBreak {
    private val _ads = mutableListOf<AdBase>()
    private val _scheduledAds = mutableListOf<AdBase>()
    override val timeOffset: Int
    override val customIntegration: String
    override val integration: AdIntegrationKind
        get() = AdIntegrationKind.CUSTOM
    override val ads: List<Ad>
        get() = _ads
    private var _maxDuration: Int = -1
    override val maxDuration: Int
        get() = _maxDuration
    override val maxRemainingDuration: Double
        get() = -1.0

    val scheduledAds: List<AdBase>
        get() = _scheduledAds

    private var _customData: Any? = null
    override val customData: Any?
        get() = _customData

    var played = false
        private set

    internal constructor(
        customIntegration: String,
        timeOffset: Int,
        props: AdBreakInit
    ) {
        this.customIntegration = customIntegration
        this.timeOffset = timeOffset
        update(props)
    }

    fun setPlayed() {
        played = true
    }

    fun addAd(ad: AdBase) {
        _ads.add(ad)
        _scheduledAds.add(ad)
        // Adding an ad reopens a break that was already marked played.
        played = false
    }

    fun beginAd(ad: AdBase) {
        _scheduledAds.remove(ad)
    }

    /**
     * True only when the ad is present and not last; with three ads, index 1 gives true, while
     * index 2 or a missing ad (-1) gives false.
     */
    fun hasMoreAdsAfter(ad: AdBase): Boolean {
        val index: Int = _ads.indexOf(ad)
        return index >= 0 && index < _ads.lastIndex
    }

    fun removeAd(ad: AdBase) {
        _ads.remove(ad)
        _scheduledAds.remove(ad)
    }

    fun update(props: AdBreakInit) {
        props.maxDuration?.let {
            _maxDuration = it
        }
        props.customData?.let {
            _customData = it
        }
    }
}
