package com.valsafen.android.api.event.ads

/**
 * The integration an ad comes from: a custom one the app registers, Google IMA or Google DAI.
 */
enum class AdIntegrationKind {
    CUSTOM,
    GOOGLE_IMA,
    GOOGLE_DAI,
}
