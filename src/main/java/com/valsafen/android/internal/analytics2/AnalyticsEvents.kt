/*
 * Bundles a batch of AnalyticsEvent entries with session identifiers and playback statistics into
 * one AnalyticsData record. Its type defaults to "events" and its client version to "11".
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.internal.theolive.analytics.AnalyticsData

/**
 * The userAgent and currentTime defaults call SessionDefaults again for each instance that omits
 * them. Latency, bandwidth and buffer size may be null, but rtt must always be given.
 */
internal data class AnalyticsEvents(
  override val channelId: String,
  override val sessionId: String,
  override val externalSessionId: String?,
  override val userAgent: String = SessionDefaults.userAgent(),
  override val currentTime: Int = SessionDefaults.currentTime(),
  override val type: String = "events",
  override val clientVersion: String = "11",
  val userId: String,
  val latency: Double?,
  val weightedAverageBandwidth: Long?,
  val rtt: Long,
  val weightedAverageBufferSize: Double?,
  val paused: Boolean,
  val events: List<AnalyticsEvent>,
): AnalyticsData
