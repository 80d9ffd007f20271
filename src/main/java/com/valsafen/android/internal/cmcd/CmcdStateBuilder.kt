/*
 * Gathers player measurements over a period into one CmcdState. Construction records the active
 * video quality, the first enabled audio quality and the start time. Each updateMeasurement call
 * folds the forward buffer, target offset, latency and bandwidth into running means. build stamps
 * the elapsed duration and rounds those means to hundreds, and cloneAndReset starts a fresh
 * builder with the same type, reason and player for the next period.
 */
package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.contentplayer.ValsaFenImpl

internal class CmcdStateBuilder(
    var cmcdStateType: CmcdStateType,
    var reason: String? = null,
    var error: String? = null,
    var player: ValsaFenImpl
) {
    private var latency: Double = 0.0
    private var measuredThroughput: Double = 0.0
    private var targetBufferLength: Double = 0.0
    private var weight = 0
    private var bufferLength: Double? = 0.0
    var videoTrackId: String? = null
    var audioTrackId: String? = null
    private var timestamp: Long = 0

    init {
        videoTrackId = player.videoTracks.firstOrNull()?.activeQuality?.id
        audioTrackId = player.audioTracks.firstOrNull {it.isEnabled}?.activeQuality?.id
        timestamp = System.currentTimeMillis()
    }

    fun updateMeasurement() {
        val latencyManager = player.latencyManager
        val metrics = player.metrics
        val currentBandwidthEstimate = metrics?.currentBandwidthEstimate
        val currentLatency = latencyManager.currentLatency
        val fwdBufferLength =
            calculateRemainingBuffer(player)

        // A sample counts only with a positive bandwidth estimate and known latency and latency
        // configuration; otherwise nothing changes, weight included.
        if (currentBandwidthEstimate != null && currentBandwidthEstimate > 0 && currentLatency != null && latencyManager.currentLatencyConfiguration != null && bufferLength != null) {
            // weight is raised before averaging, so weightedAverage divides by the count including
            // this sample.
            weight += 1
            bufferLength = weightedAverage(
                bufferLength!!,
                fwdBufferLength
            )
            targetBufferLength = weightedAverage(
                targetBufferLength,
                latencyManager.currentLatencyConfiguration!!.targetOffset * 1000
            )
            latency = weightedAverage(
                latency,
                currentLatency * 1000
            )
            measuredThroughput = weightedAverage(
                measuredThroughput,
                currentBandwidthEstimate / 1000.0
            )
        }
    }

    fun weightedAverage(
        oldAverage: Double,
        value: Double
    ): Double {
        // Incremental mean: old mean 2000, new value 3000 and weight 2 gives 2000 + 1000/2 = 2500.
        return oldAverage + (value - oldAverage) / weight
    }

    internal fun build(): CmcdState {
        val result = CmcdState(
            playbackState = cmcdStateType.value,
            timestamp = timestamp,
            duration = System.currentTimeMillis() - timestamp,
            activeVideoTrack = videoTrackId,
            activeAudioTrack = audioTrackId,
            reason = reason
        )
        // With no accepted sample the measured fields and weight stay null and are omitted from
        // the header.
        if (weight > 0) {
            result.bufferLength = bufferLength?.hectoRound()
            result.targetBufferLength = targetBufferLength.hectoRound()
            // A mean rounding to 0 becomes null; for example 40.0 rounds to 0 and is dropped.
            result.latency = latency.hectoRound().let {
                if (it > 0) it
                else null
            }
            result.bandwidthEstimate = measuredThroughput.hectoRound().let {
                if (it > 0) it
                else null
            }
            result.weight = weight
        }

        return result
    }

    /**
     * Means and weight start again from zero, while tracks and the timestamp are read afresh in
     * init.
     */
    internal fun cloneAndReset(): CmcdStateBuilder =
        CmcdStateBuilder(
            cmcdStateType,
            reason,
            player = player
        )
}
