package com.valsafen.android.api.ads

import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * A group of ads played at one moment.
 */
interface AdBreak {
    val ads: List<Ad>

    /** Where the break plays in the content, in seconds. */
    val timeOffset: Int

    /** The longest the break may last in seconds, -1 if not limited. */
    val maxDuration: Int

    val maxRemainingDuration: Double

    val customIntegration: String?

    val integration: AdIntegrationKind

    val customData: Any?
        get() = null
}
