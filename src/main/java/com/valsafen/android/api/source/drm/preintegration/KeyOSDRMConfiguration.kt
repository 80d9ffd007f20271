package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the KeyOS pre-integration.
 */
class KeyOSDRMConfiguration : DRMPreIntegrationConfiguration()
