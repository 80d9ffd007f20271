/*
 * Adapts the generic media track to video qualities and mirrors the audio variant. The constructor
 * forwards everything to MediaTrackImpl. Quality callbacks become video-typed events, each stamped
 * with the current time and dispatched synchronously on the calling thread.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.videoevents.VideoActiveQualityChangedEvent
import com.valsafen.android.internal.videoevents.VideoTargetQualityChangedEvent
import com.valsafen.android.internal.qualitylist.QualityListImpl
import java.util.Date

class VideoMediaTrackImpl(
        id: String?,
        index: Int,
        label: String?,
        language: String?,
        kind: String?,
        qualities: List<VideoQuality> = emptyList(),
        targetQualities: List<VideoQuality> = emptyList(),
        activeQuality: VideoQuality? = null,
        adapter: MediaTrackImpl.Adapter<VideoQuality>
) : MediaTrackImpl<VideoQuality>(id, index, label, language, kind,
        qualities, targetQualities, activeQuality, adapter) {

    /**
     * Updates the stored active quality first, so listeners that query getActiveQuality while
     * handling the event see the new value. Null is accepted and passed through.
     */
    override fun activeQualityChanged(quality: VideoQuality?) {
        setActiveQuality(quality)
        dispatchEventSync(VideoActiveQualityChangedEvent(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, Date(), quality)
        )
    }

    /**
     * Only notifies listeners with the given list. The targets held by the track are left as they
     * were, so getTargetQualities does not reflect this list.
     */
    override fun targetQualityChanged(qualities: QualityListImpl<VideoQuality>) {
        dispatchEventSync(VideoTargetQualityChangedEvent(
                VideoTrackEventTypes.TARGETQUALITYCHANGEDEVENT, Date(), qualities)
        )
    }
}
