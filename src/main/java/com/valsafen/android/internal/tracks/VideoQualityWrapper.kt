/*
 * Mirrors a bridge video quality as an API video quality, widening bandwidth to Long. It listens
 * for bridge updates and applies them to that same object.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.quality.VideoQualityImpl

internal class VideoQualityWrapper(private val qualityBridge: VideoQualityBridge) : VideoQualityBridge.EventsListener {

    /**
     * Property initialisers and init blocks run in declaration order, so this object exists before
     * the listener below can fire.
     */
    val videoQuality: VideoQualityImpl = VideoQualityImpl(
        qualityBridge.id, qualityBridge.uid, qualityBridge.name, qualityBridge.bandwidth.toLong(),
        qualityBridge.codecs, qualityBridge.width, qualityBridge.height, qualityBridge.frameRate, qualityBridge.firstFrame
    )

    init {
        qualityBridge.setEventsListener(this)
    }

    /**
     * Only codecs, frame rate and first frame are refreshed. Width, height and bandwidth keep
     * their construction values.
     */
    override fun onUpdateQualityEvent(qualityBridge: VideoQualityBridge) {
        videoQuality.update(
            codecs = qualityBridge.codecs,
            frameRate = qualityBridge.frameRate,
            firstFrame = qualityBridge.firstFrame
        )
    }
}
