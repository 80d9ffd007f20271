package com.valsafen.android.api.ads.wrapper

import com.valsafen.android.api.Integration
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.player.Player
import com.valsafen.android.internal.ads.wrapper.AdsApiEventWrapper
import com.valsafen.android.internal.ads.wrapper.GoogleDaiAdsWrapper
import com.valsafen.android.internal.ads.wrapper.GoogleImaAdsWrapper

/**
 * A player's ads as an app's ad layer sees them: what plays, the breaks still pending, and each ad event handed to the
 * app's [AdEventDispatcher]. [create] makes the wrapper of the player's ad integration.
 */
interface AdsApiWrapper {
    fun isPlaying(): Boolean

    fun getCurrentAdBreak(): AdBreak?

    fun getCurrentAds(): List<Ad>

    /** The breaks not played yet. */
    fun getPendingAds(): List<AdBreak>

    /** Ends what plays and stops forwarding events. */
    fun release()

    companion object {
        /** The types of the player's own ad events. */
        @JvmField
        val ALL_AD_EVENTS: List<EventType<*>> = listOf(
            AdsEventTypes.ADD_AD_BREAK, AdsEventTypes.REMOVE_AD_BREAK, AdsEventTypes.ADD_AD, AdsEventTypes.REMOVE_AD,
            AdsEventTypes.AD_LOADED, AdsEventTypes.AD_BREAK_BEGIN, AdsEventTypes.AD_BEGIN, AdsEventTypes.AD_IMPRESSION,
            AdsEventTypes.AD_FIRST_QUARTILE, AdsEventTypes.AD_MIDPOINT, AdsEventTypes.AD_THIRD_QUARTILE,
            AdsEventTypes.AD_CLICKED, AdsEventTypes.AD_TAPPED, AdsEventTypes.AD_SKIP, AdsEventTypes.AD_END,
            AdsEventTypes.AD_BREAK_END, AdsEventTypes.AD_ERROR,
        )

        /** The types of Google IMA's ad events. */
        @JvmField
        val ALL_IMA_AD_EVENTS: List<GoogleImaAdEventType> = GoogleImaAdEventType.values().toList()

        /**
         * The wrapper of the player's ads for [integration]: Google DAI's, Google IMA's, else one forwarding the player's
         * own ad events.
         */
        @JvmStatic
        fun create(player: Player, dispatcher: AdEventDispatcher, integration: Integration?): AdsApiWrapper =
            when (integration) {
                is GoogleDaiIntegration -> GoogleDaiAdsWrapper(player, integration, dispatcher)
                is GoogleImaIntegration -> GoogleImaAdsWrapper(player, integration, dispatcher)
                else -> AdsApiEventWrapper(player, dispatcher)
            }
    }
}
