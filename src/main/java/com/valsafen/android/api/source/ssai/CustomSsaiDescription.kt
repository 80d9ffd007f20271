package com.valsafen.android.api.source.ssai

/**
 * The server-side ad insertion of a custom integration, named by [customIntegration].
 */
interface CustomSsaiDescription : SsaiDescription {
    val customIntegration: String
}
