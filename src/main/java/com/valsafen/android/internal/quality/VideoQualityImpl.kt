/*
 * Video quality that adds frame size, frame rate and first-frame values to the shared quality
 * fields. Its update dispatches an UPDATE event only when at least one field differs from the
 * stored value.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality

internal class VideoQualityImpl(
    id: String,
    uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?,
    width: Int,
    height: Int,
    frameRate: Double,
    firstFrame: Double
) : AbstractQuality(
    id,
    uid,
    name,
    bandwidth,
    codecs
), VideoQuality {
    private var width: Int = width
    private var height: Int = height
    private var frameRate: Double = frameRate
    private var firstFrame: Double = firstFrame

    /**
     * Defaults are the current values, so omitted arguments count as unchanged.
     */
    fun update(
        id: String = getId(),
        name: String? = getName(),
        bandwidth: Long = getBandwidth(),
        codecs: String? = getCodecs(),
        width: Int = this.width,
        height: Int = this.height,
        frameRate: Double = this.frameRate,
        firstFrame: Double = this.firstFrame
    ) {
        // Nothing changed: no update event is dispatched
        if (getId() == id && getName() == name && getBandwidth() == bandwidth && getCodecs() == codecs
            && this.width == width && this.height == height && this.frameRate == frameRate && this.firstFrame == firstFrame
        ) {
            // Double fields use IEEE equality, so a NaN frame rate or first frame never matches
            // and always counts as a change.
            return
        }

        // Video fields are stored before updateAndNotify sets the base fields and dispatches, so
        // listeners see all the new values together.
        this.width = width
        this.height = height
        this.frameRate = frameRate
        this.firstFrame = firstFrame

        updateAndNotify(
            id,
            name,
            bandwidth,
            codecs
        )
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getFrameRate(): Double {
        return frameRate
    }

    override fun getFirstFrame(): Double {
        return firstFrame
    }
}
