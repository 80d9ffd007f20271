package com.valsafen.android.api.source.ssai

import com.google.gson.annotations.SerializedName

/**
 * The server-side ad insertion integrations, by the "integration" id of an SSAI description.
 */
enum class SsaiIntegration(val id: String) {
    @SerializedName("google-dai") GOOGLE_DAI("google-dai"),
    @SerializedName("custom") CUSTOM("custom");

    companion object {
        @JvmStatic
        fun from(id: String): SsaiIntegration? = values().firstOrNull { it.id == id }
    }
}
