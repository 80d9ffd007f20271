package com.valsafen.android.api.source.ssai

/**
 * The server-side ad insertion of a Google DAI stream, on demand or live ([availabilityType]).
 */
abstract class GoogleDaiConfiguration(val availabilityType: StreamType) : SsaiDescription {
    val integration: SsaiIntegration = SsaiIntegration.GOOGLE_DAI
}
