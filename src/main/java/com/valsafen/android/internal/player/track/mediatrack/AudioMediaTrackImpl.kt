/*
 * Adapts the generic media track to audio qualities. The constructor passes every argument
 * unchanged to MediaTrackImpl. The two callbacks turn quality notifications into audio-typed
 * events, each stamped with the current time and dispatched synchronously.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.audioevents.AudioActiveQualityChangedEvent
import com.valsafen.android.internal.audioevents.AudioTargetQualityChangedEvent
import com.valsafen.android.internal.qualitylist.QualityListImpl
import java.util.Date

class AudioMediaTrackImpl(
        id: String?,
        index: Int,
        label: String?,
        language: String?,
        kind: String?,
        qualities: List<AudioQuality> = emptyList(),
        targetQualities: List<AudioQuality> = emptyList(),
        activeQuality: AudioQuality? = null,
        adapter: MediaTrackImpl.Adapter<AudioQuality>
) : MediaTrackImpl<AudioQuality>(id, index, label, language, kind,
        qualities, targetQualities, activeQuality, adapter) {

    /**
     * Stores the quality before dispatching, so a listener that reads getActiveQuality during the
     * event sees the same value the event carries. A null quality is stored and sent as is.
     */
    override fun activeQualityChanged(quality: AudioQuality?) {
        setActiveQuality(quality)
        dispatchEventSync(AudioActiveQualityChangedEvent(
                AudioTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, Date(), quality)
        )
    }

    /**
     * Only dispatches the event. The track's own target list is not updated here, so
     * getTargetQualities is unchanged by this call.
     */
    override fun targetQualityChanged(qualities: QualityListImpl<AudioQuality>) {
        dispatchEventSync(AudioTargetQualityChangedEvent(
                AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT, Date(), qualities)
        )
    }
}
