package com.valsafen.android.api.ads

import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * An advertisement.
 */
interface Ad {
    /** The name of the custom integration that made the ad, null for the player's own integrations. */
    val customIntegration: String?

    val integration: AdIntegrationKind

    val id: String

    /** Seconds after which the ad can be skipped, -1 if it can't. */
    val skipOffset: Int

    val customData: Any?

    val companions: List<CompanionAd>

    /** "linear" or "nonlinear". */
    val type: String
}
