package com.valsafen.android.api.latency

/**
 * Keeps the latency of a live stream near its target by adapting the playback rate.
 */
interface LatencyManager {
    /**
     * Whether the latency is managed.
     */
    var isEnabled: Boolean

    /**
     * Whether the player plays a live stream whose latency is watched.
     */
    val isMonitoringLivePlayback: Boolean

    /**
     * The current latency in seconds, or null if it is not measured.
     */
    val currentLatency: Double?

    /**
     * The latency configuration in force, or null if there is none.
     */
    val currentLatencyConfiguration: LatencyConfiguration?
}
