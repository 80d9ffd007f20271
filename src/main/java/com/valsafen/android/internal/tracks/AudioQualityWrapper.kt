/*
 * Builds an API audio quality from a bridge quality, widening bandwidth and sampling rates to
 * Long. It then registers itself on the bridge, so later bridge updates refresh that same object
 * in place instead of replacing it.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.internal.quality.AudioQualityImpl

internal class AudioQualityWrapper(private val qualityBridge: AudioQualityBridge) : AudioQualityBridge.EventsListener {
    val audioQuality: AudioQualityImpl

    init {
        audioQuality = AudioQualityImpl(
            qualityBridge.id, qualityBridge.uid, qualityBridge.name, qualityBridge.bandwidth.toLong(),
            qualityBridge.codecs, qualityBridge.minAudioSamplingRate.toLong(), qualityBridge.maxAudioSamplingRate.toLong()
        )
        qualityBridge.setEventsListener(this)
    }

    /**
     * Only codecs and the sampling-rate bounds are refreshed. The id, name and bandwidth keep the
     * values they had at construction.
     */
    override fun onUpdateQualityEvent(qualityBridge: AudioQualityBridge) {
        audioQuality.update(
            codecs = qualityBridge.codecs,
            minAudioSamplingRate = qualityBridge.minAudioSamplingRate.toLong(),
            maxAudioSamplingRate = qualityBridge.maxAudioSamplingRate.toLong()
        )
    }
}
