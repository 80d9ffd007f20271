package com.valsafen.android.api.latency

/**
 * The latency a player aims at.
 *
 * @property targetOffset The latency, in seconds, the player tries to keep.
 */
data class LatencyConfiguration(
    val targetOffset: Double
)
