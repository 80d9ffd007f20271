package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Conax pre-integration.
 */
class ConaxDRMConfiguration : DRMPreIntegrationConfiguration()
