package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Irdeto pre-integration.
 */
class IrdetoConfiguration : DRMPreIntegrationConfiguration()
