package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Vudrm pre-integration.
 */
class VudrmDRMConfiguration : DRMPreIntegrationConfiguration()
