package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.KeySystemConfiguration

/**
 * A DRM configuration of a pre-integration, or of a custom one: the [integration] id and the [widevine] settings.
 */
open class DRMPreIntegrationConfiguration @JvmOverloads constructor(
    val integration: String? = null,
    val widevine: KeySystemConfiguration? = null,
) : DRMConfiguration
