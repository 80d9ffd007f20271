/*
 * Adapts a core media-track bridge into an API audio track and keeps the two in step both ways. On
 * construction it wraps each bridge quality and builds the track with matching active and target
 * qualities, then registers for bridge events. Bridge events are mapped by uid onto the track's
 * own quality objects. Target-quality and enabled changes from the API side are turned back into
 * bridge calls. The quality uid is the only link between the two sides.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.internal.player.track.mediatrack.AudioMediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.quality.AudioQualityImpl
import com.valsafen.android.internal.qualitylist.QualityListImpl

internal class AudioMediaTrackAdapter(private val mediaTrackBridge: MediaTrackBridge) : MediaTrackBridge.EventsListener,
    MediaTrackImpl.Adapter<AudioQuality> {
    val audioTrack: AudioMediaTrackImpl
    /**
     * One wrapper per bridge quality, each listening for updates to its own quality. Filled only
     * by createAudioTrack.
     */
    private val qualityWrappers = ArrayList<AudioQualityWrapper>()

    /**
     * The listener is registered after audioTrack is assigned, because every event handler looks
     * qualities up through audioTrack.
     */
    init {
        audioTrack = createAudioTrack(mediaTrackBridge)
        mediaTrackBridge.setEventsListener(this)
    }

    override fun onActiveQualityChange(bridge: QualityBridge?) {
        // A null bridge, or a uid that matches none of the track's qualities, reports null as the
        // active quality.
        val quality = bridge?.let { findAudioQuality(bridge.uid) }
        audioTrack.activeQualityChanged(quality)
    }

    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        val list: MutableList<AudioQuality> = ArrayList<AudioQuality>(qualityBridges.size)
        for (qualityBridge in qualityBridges) {
            // Each reported target must match a known uid, or the non-null assertion throws.
            val quality = findAudioQuality(qualityBridge.uid)!!
            list.add(quality)
        }
        val qualityList = QualityListImpl(list)
        audioTrack.targetQualityChanged(qualityList)
    }

    override fun onQualityUnavailable(qualityBridge: QualityBridge) {
        // Not handled for audio tracks.
    }

    /**
     * Null clears the bridge target. Otherwise the quality is mapped back by uid, and a uid with
     * no bridge match is passed on as null.
     */
    override fun setTargetQuality(quality: AudioQuality?) {
        if (quality == null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val bridge = findQualityBridge(quality.uid)
            mediaTrackBridge.setTargetQuality(bridge)
        }
    }

    override fun setTargetQualities(qualities: List<AudioQuality>?) {
        if (qualities == null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val list: MutableList<QualityBridge?> = ArrayList<QualityBridge?>(qualities.size)
            for (quality in qualities) {
                val bridge = findQualityBridge(quality.uid)
                // Unlike setTargetQuality, an unmatched uid throws here instead of being passed as
                // null.
                list.add(bridge!!)
            }
            mediaTrackBridge.setTargetQualities(list)
        }
    }

    override fun isEnabled(): Boolean {
        return mediaTrackBridge.enabled
    }

    override fun setEnabled(enabled: Boolean) {
        mediaTrackBridge.enabled = enabled
    }

    /**
     * Every bridge quality must be an AudioQualityBridge or the cast throws. Example: bridge
     * qualities with uids 1, 2 and 3, active uid 2 and target uids [3] give a track with qualities
     * [1, 2, 3], active quality 2 and targets [3]. Target order follows the bridge's quality
     * order, not the order of the target list.
     */
    fun createAudioTrack(bridge: MediaTrackBridge): AudioMediaTrackImpl {
        val qualities: MutableList<AudioQualityImpl> = mutableListOf<AudioQualityImpl>()
        val targetQualities: MutableList<AudioQualityImpl> = ArrayList<AudioQualityImpl>()
        val targetUids: MutableList<Int?> = mutableListOf<Int?>()
        for (qualityBridge in bridge.targetQuality) {
            targetUids.add(qualityBridge.uid)
        }

        val activeQuality = bridge.activeQuality

        var activeAudioQuality: AudioQualityImpl? = null
        val allQualities = bridge.getQualities()
        for (qualityBridge in allQualities) {
            val audioQualityBridge = qualityBridge as AudioQualityBridge
            val wrapper = AudioQualityWrapper(audioQualityBridge)
            qualityWrappers.add(wrapper)
            val audioQuality = wrapper.audioQuality
            qualities.add(audioQuality)
            if (activeQuality?.uid == audioQuality.uid) {
                activeAudioQuality = audioQuality
            }
            if (targetUids.contains(audioQuality.uid)) {
                targetQualities.add(audioQuality)
            }
        }

        return AudioMediaTrackImpl(
            bridge.id, bridge.uid, bridge.label, bridge.language, bridge.kind, qualities,
            targetQualities, activeAudioQuality, this
        )
    }

    fun findQualityBridge(uid: Int): QualityBridge? {
        // Reads the bridge's current quality list each time rather than a cached copy. A null list
        // yields null.
        val qualities: Iterable<QualityBridge>? = mediaTrackBridge.getQualities()
        if (qualities != null) {
            for (bridge in qualities) {
                if (bridge.uid == uid) {
                    return bridge
                }
            }
        }
        return null
    }

    /**
     * Linear scan of the track's qualities by uid. Returns the first match, or null.
     */
    fun findAudioQuality(uid: Int): AudioQuality? {
        val qualities = audioTrack.qualities
        for (audioQuality in qualities) {
            if (audioQuality.uid == uid) {
                return audioQuality
            }
        }
        return null
    }
}
