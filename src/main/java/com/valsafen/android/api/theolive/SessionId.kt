package com.valsafen.android.api.theolive

import java.util.UUID

/**
 * The session of the THEOlive reports: an [id] of its own, and the app's [externalId], if it gave one.
 */
class SessionId(val externalId: String?) {
    val id: String = UUID.randomUUID().toString()
}
