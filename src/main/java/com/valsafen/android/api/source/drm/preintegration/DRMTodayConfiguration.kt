package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the DRMtoday pre-integration.
 */
class DRMTodayConfiguration : DRMPreIntegrationConfiguration()
