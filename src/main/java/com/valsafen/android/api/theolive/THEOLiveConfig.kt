package com.valsafen.android.api.theolive

import com.valsafen.android.internal.theolive.model.THEOLiveConfigImpl

/**
 * The THEOlive settings: the [sessionId] of its reports, the viewer's [userId], and whether its analytics are off.
 */
interface THEOLiveConfig {
    val sessionId: SessionId
    val userId: String
    val analyticsDisabled: Boolean

    /** Makes a configuration with a new session, which carries the app's [externalSessionId] if it gives one. */
    class Builder(
        private val externalSessionId: String?,
        private val userId: String,
        private val analyticsDisabled: Boolean,
    ) {
        fun build(): THEOLiveConfig = THEOLiveConfigImpl(SessionId(externalSessionId), userId, analyticsDisabled)
    }
}
