package com.valsafen.android.api.ads

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.collections.AdIntegrationException

/**
 * Provides an interface for handling server-side ad integration
 */
interface ServerSideAdIntegrationHandler {
    /**
     * Handle a new content source description. By default the given source is returned unchanged.
     */
    suspend fun setSource(source: SourceDescription): SourceDescription {
        // The default passes the source through, so handlers that don't rewrite sources can skip
        // this.
        return source
    }

    /**
     * Signal that the content source has been reset.
     */
    suspend fun resetSource(): Unit {
        // Unlike setSource, the default throws AdIntegrationException, so implementations must
        // override this.
        throw AdIntegrationException()
    }

    /**
     * Notify that the specified ad has been skipped
     */
    fun skipAd(ad: Ad): Unit {
        // Throws AdIntegrationException unless overridden.
        throw AdIntegrationException()
    }

    /**
     * Signal that the integration is no longer valid and can be cleaned up
     */
    suspend fun destroy(): Unit {
        // Throws AdIntegrationException unless overridden.
        throw AdIntegrationException()
    }
}
