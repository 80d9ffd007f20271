package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Titanium pre-integration.
 */
class TitaniumDRMConfiguration : DRMPreIntegrationConfiguration()
