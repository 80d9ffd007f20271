/*
 * Describes a playback session as an AnalyticsData record. It differs from the events batch by its
 * default type "session" and its autoplay flag.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.internal.theolive.analytics.AnalyticsData

/**
 * Any instance built without userAgent or currentTime gets fresh values from SessionDefaults.
 */
internal data class AnalyticsSession(
  override val channelId: String,
  override val sessionId: String,
  override val externalSessionId: String?,
  override val userAgent: String = SessionDefaults.userAgent(),
  override val currentTime: Int = SessionDefaults.currentTime(),
  override val type: String = "session",
  override val clientVersion: String = "11",
  val autoplay: Boolean,
): AnalyticsData
