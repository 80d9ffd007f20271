package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Azure pre-integration.
 */
class AzureDRMConfiguration : DRMPreIntegrationConfiguration()
