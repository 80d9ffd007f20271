/*
 * Exposes an IMA Ad through the player's GoogleImaAd interface, tied to the break it belongs to.
 * Most properties read the wrapped ad on each access, while companions and universal ad ids are
 * converted once, when the object is built.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.Ad
import com.valsafen.android.api.ads.CompanionAd
import com.valsafen.android.api.ads.GoogleImaAd
import com.valsafen.android.api.ads.UniversalAdId
import com.valsafen.android.api.event.ads.AdIntegrationKind

internal class ImaAdImpl(
    override val imaAd: Ad,
    override val adBreak: ImaAdBreakImpl,
    override val integration: AdIntegrationKind
) : GoogleImaAd {
    override val adSystem: String?
        get() = imaAd.adSystem

    override val companions: List<CompanionAd> =
        imaAd.companionAds.map { companion -> ImaCompanionAdImpl(companion) }

    override val creativeId: String?
        get() = imaAd.creativeId

    override val customData: Any?
        get() = null

    override val customIntegration: String?
        get() = null

    override val id: String
        get() = imaAd.adId

    /**
     * Truncates the skip offset to an int.
     */
    override val skipOffset: Int
        get() = imaAd.skipTimeOffset.toInt()

    override val traffickingParameters: String
        get() = imaAd.traffickingParameters

    override val type: String
        get() = if (imaAd.isLinear) "linear" else "nonlinear"

    override val universalAdIds: List<UniversalAdId> =
        imaAd.universalAdIds.map {
            GoogleImaUniversalAdIdImpl(it)
        }

    override val vastMediaBitrate: Int
        get() = imaAd.vastMediaBitrate

    override val wrapperAdIds: List<String>
        get() = listOf(*imaAd.adWrapperIds)

    override val wrapperAdSystems: List<String>
        get() = listOf(*imaAd.adWrapperSystems)

    override val wrapperCreativeIds: List<String>
        get() = listOf(*imaAd.adWrapperCreativeIds)
}
