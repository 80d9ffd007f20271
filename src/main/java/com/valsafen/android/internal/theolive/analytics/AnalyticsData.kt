/*
 * Read-only analytics session values: current time, session and channel ids, type and client
 * details.
 */
package com.valsafen.android.internal.theolive.analytics

interface AnalyticsData {
    val currentTime: Int
    val sessionId: String
    val externalSessionId: String?
    val channelId: String
    val type: String
    val clientVersion: String
    val userAgent: String
}
