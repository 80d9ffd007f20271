package com.valsafen.android.api.event.ads

/**
 * The integration an ad comes from: a custom one the app registers, or Google IMA.
 */
enum class AdIntegrationKind {
    CUSTOM,
    GOOGLE_IMA,
}
