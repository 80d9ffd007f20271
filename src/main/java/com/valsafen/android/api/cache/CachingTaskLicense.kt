package com.valsafen.android.api.cache

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * The offline licence of a caching task, renewed with the task's DRM configuration or another one.
 */
interface CachingTaskLicense {
    /**
     * Renews with the task's own DRM configuration.
     */
    fun renew()

    /**
     * Renews with this configuration instead of the task's.
     */
    fun renew(drmConfiguration: DRMConfiguration)
}
