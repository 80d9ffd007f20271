/*
 * Immutable config holder carrying the session id, user id and whether analytics is disabled.
 */
package com.valsafen.android.internal.theolive.model

import com.valsafen.android.api.theolive.SessionId
import com.valsafen.android.api.theolive.THEOLiveConfig

class THEOLiveConfigImpl(override val sessionId: SessionId, override val userId: String, override val analyticsDisabled: Boolean) : THEOLiveConfig {}
