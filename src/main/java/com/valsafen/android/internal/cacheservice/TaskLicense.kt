/*
 * Exposes a caching task's license renewal. The parameterless renew passes null to the task, and
 * the other overload forwards the given DRM configuration.
 */
package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.internal.cache.CachingTaskImpl

class TaskLicense(private val cachingTask: CachingTaskImpl) : CachingTaskLicense {
    override fun renew() {
        cachingTask.renew(null)
    }

    override fun renew(drmConfiguration: DRMConfiguration) {
        cachingTask.renew(drmConfiguration)
    }
}
