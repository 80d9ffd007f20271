package com.valsafen.android.api

/**
 * The kinds of integration the player orders in its stack.
 */
enum class IntegrationType {
    /**
     * Not ordered by this list; the stack's order is set where integrations are added.
     */
    CAST,
    /**
     * The type the Google DAI integration reports.
     */
    GOOGLE_DAI,
    GOOGLE_IMA,
    THEO_ADS,
    AWS_MEDIATAILOR,
    ANALYTICS,
    MEDIA3,
    MILLICAST,
    THEO_LIVE,
}
