package com.valsafen.android.api.source.ssai

/**
 * The server-side ad insertion integrations, by the "integration" id of an SSAI description.
 */
enum class SsaiIntegration(val id: String) {
    GOOGLE_DAI("google-dai"),
    CUSTOM("custom");

    companion object {
        @JvmStatic
        fun from(id: String): SsaiIntegration? = values().firstOrNull { it.id == id }
    }
}
