package com.valsafen.android.api.source.drm

/**
 * The DRM pre-integrations, by the "integration" id of a DRM configuration.
 */
enum class DRMIntegrationId(val id: String) {
    TITANIUM("titaniumdrm"),
    VUDRM("vudrm"),
    KEYOS("keyos"),
    CONAX("conax"),
    DRMTODAY("drmtoday"),
    IRDETO("irdeto"),
    XSTREAM("xstream"),
    AXINOM("axinom"),
    AZURE("azure"),
    CUSTOM("custom");

    companion object {
        @JvmStatic
        fun from(id: String): DRMIntegrationId? = values().firstOrNull { it.id == id }
    }
}
