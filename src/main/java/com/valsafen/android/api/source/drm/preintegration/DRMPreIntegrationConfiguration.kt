package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * A DRM configuration of a pre-integration, or of a custom one.
 */
open class DRMPreIntegrationConfiguration : DRMConfiguration
