/*
 * Audio quality that adds a sampling-rate range to the shared quality fields and reports the
 * midpoint of that range.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality

internal class AudioQualityImpl(
    id: String,
    uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?,
    private var minAudioSamplingRate: Long,
    private var maxAudioSamplingRate: Long
) : AbstractQuality(
    id,
    uid,
    name,
    bandwidth,
    codecs
), AudioQuality {
    override fun getAudioSamplingRate(): Long {
        // The midpoint is truncated toward zero: min 44100 and max 48001 give 92101 * 0.5 =
        // 46050.5, returned as 46050.
        return ((minAudioSamplingRate + maxAudioSamplingRate) * .5).toLong()
    }

    /**
     * There is no change check, so every call stores the rates and then dispatches an UPDATE
     * event.
     */
    fun update(
        id: String = getId(),
        name: String? = getName(),
        bandwidth: Long = getBandwidth(),
        codecs: String? = getCodecs(),
        minAudioSamplingRate: Long = this.minAudioSamplingRate,
        maxAudioSamplingRate: Long = this.maxAudioSamplingRate
    ) {
        this.minAudioSamplingRate = minAudioSamplingRate
        this.maxAudioSamplingRate = maxAudioSamplingRate
        updateAndNotify(
            id,
            name,
            bandwidth,
            codecs
        )
    }
}
