package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Axinom pre-integration.
 */
class AxinomDRMConfiguration : DRMPreIntegrationConfiguration()
