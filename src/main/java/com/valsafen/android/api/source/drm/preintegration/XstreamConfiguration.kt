package com.valsafen.android.api.source.drm.preintegration

/**
 * The DRM configuration of the Xstream pre-integration.
 */
class XstreamConfiguration : DRMPreIntegrationConfiguration()
