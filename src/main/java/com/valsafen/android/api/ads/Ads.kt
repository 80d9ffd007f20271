package com.valsafen.android.api.ads

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.source.addescription.AdDescription

/**
 * The ads of the player: what plays and what is scheduled, their events, and the server-side integrations the app
 * registers.
 */
interface Ads : EventDispatcher<AdsEvent<*>> {
    /** Whether an ad is playing. */
    val isPlaying: Boolean

    val currentAdBreak: AdBreak?

    val currentAds: List<Ad>

    /** The breaks not played yet. */
    val scheduledAdBreaks: List<AdBreak>

    /** The ads not begun yet. */
    val scheduledAds: List<Ad>

    /** Skips the playing ad. */
    fun skip()

    /** Schedules an ad with the ad integrations added to the player (e.g. a Google IMA ad description). */
    fun schedule(adDescription: AdDescription)

    /** Open Measurement of the ads. */
    val omid: Omid

    /**
     * Registers a server-side ad integration under the name [integration]: [factory] is given the integration's
     * controller and returns the handler that the player tells of each source.
     */
    fun registerServerSideIntegration(
        integration: String,
        factory: (ServerSideAdIntegrationController) -> ServerSideAdIntegrationHandler
    )
}
