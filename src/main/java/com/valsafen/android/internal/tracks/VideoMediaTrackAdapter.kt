/*
 * Adapts a core MediaTrackBridge to a VideoMediaTrackImpl so that both sides stay in step.
 * Construction builds the track and a wrapper for each bridge quality, then registers the adapter
 * as the bridge's events listener. Bridge callbacks are turned into track changes by finding
 * qualities by uid, and the track's target and enabled requests are passed back to the bridge. The
 * uid is the only key that joins a bridge quality to its VideoQuality, and qualityWrappers and
 * videoTrack.qualities shrink together when a quality becomes unavailable.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.VideoMediaTrackImpl
import com.valsafen.android.internal.quality.VideoQualityImpl
import com.valsafen.android.internal.qualitylist.QualityListImpl

internal class VideoMediaTrackAdapter(private val mediaTrackBridge: MediaTrackBridge) : MediaTrackBridge.EventsListener,
    MediaTrackImpl.Adapter<VideoQuality> {
    val videoTrack: VideoMediaTrackImpl
    private val qualityWrappers = ArrayList<VideoQualityWrapper>()

    /**
     * videoTrack must be assigned before the listener is registered, because callbacks read
     * videoTrack through findVideoQuality; qualityWrappers is declared above, so it already exists
     * when createVideoTrack fills it.
     */
    init {
        videoTrack = createVideoTrack(mediaTrackBridge)
        mediaTrackBridge.setEventsListener(this)
    }

    /**
     * A null bridge and a uid the track no longer holds both give a null active quality.
     */
    override fun onActiveQualityChange(bridge: QualityBridge?) {
        val quality = bridge?.let { findVideoQuality(bridge.uid) }
        videoTrack.activeQualityChanged(quality)
    }

    /**
     * Bridges whose uid has no matching track quality are skipped; with bridge uids 1, 2 and 5 and
     * track qualities 1 and 2, the target list holds 2 entries.
     */
    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        val list: MutableList<VideoQuality> = ArrayList<VideoQuality>(qualityBridges.size)
        for (qualityBridge in qualityBridges) {
            val quality = findVideoQuality(qualityBridge.uid) ?: continue
            list.add(quality)
        }
        val qualityList = QualityListImpl(list)
        videoTrack.targetQualityChanged(qualityList)
    }

    override fun onQualityUnavailable(qualityBridge: QualityBridge) {
        // The track keeps the qualities that are still available: the unavailable one can no longer be a target.
        qualityWrappers.removeAll { it.videoQuality.uid == qualityBridge.uid }
        videoTrack.setQualities(videoTrack.qualities.filter { it.uid != qualityBridge.uid })
    }

    override fun setTargetQuality(quality: VideoQuality?) {
        if (quality == null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val bridge = findQualityBridge(quality.uid)
            mediaTrackBridge.setTargetQuality(bridge)
        }
    }

    /**
     * A null list clears the target, but an empty list is passed to the bridge as an empty target
     * set; each quality must have a bridge with its uid, otherwise the !! throws a
     * NullPointerException.
     */
    override fun setTargetQualities(qualities: List<VideoQuality>?) {
        if (qualities == null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val list: MutableList<QualityBridge?> = ArrayList<QualityBridge?>(qualities.size)
            for (quality in qualities) {
                val bridge = findQualityBridge(quality.uid)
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
     * Target uids are gathered first, and each bridge quality is then cast to VideoQualityBridge
     * (a non-video bridge throws ClassCastException), wrapped and matched by uid. For example,
     * qualities 1, 2 and 3 with active uid 2 and target uid 3 give all three qualities, the target
     * list [3] and active quality 2.
     */
    fun createVideoTrack(bridge: MediaTrackBridge): VideoMediaTrackImpl {
        val qualities: MutableList<VideoQualityImpl> = mutableListOf<VideoQualityImpl>()
        val targetQualities: MutableList<VideoQualityImpl> = ArrayList<VideoQualityImpl>()
        val targetUids: MutableList<Int> = mutableListOf<Int>()
        for (qualityBridge in bridge.targetQuality) {
            targetUids.add(qualityBridge.uid)
        }

        val activeQuality = bridge.activeQuality

        var activeVideoQuality: VideoQualityImpl? = null
        for (qualityBridge in bridge.getQualities()) {
            val wrapper = VideoQualityWrapper(qualityBridge as VideoQualityBridge)
            qualityWrappers.add(wrapper)
            val videoQuality = wrapper.videoQuality
            qualities.add(videoQuality)
            if (activeQuality?.uid == videoQuality.uid) {
                activeVideoQuality = videoQuality
            }
            if (targetUids.contains(videoQuality.uid)) {
                targetQualities.add(videoQuality)
            }
        }

        return VideoMediaTrackImpl(
            bridge.id, bridge.uid, bridge.label, bridge.language, bridge.kind, qualities,
            targetQualities, activeVideoQuality, this
        )
    }

    /**
     * Searches the bridge's current qualities linearly and returns the first with the uid, or null
     * when none matches.
     */
    fun findQualityBridge(uid: Int): QualityBridge? {
        for (bridge in mediaTrackBridge.getQualities()) {
            if (bridge.uid == uid) {
                return bridge
            }
        }
        return null
    }

    /**
     * Searches the track's own list, so a quality removed by onQualityUnavailable is no longer
     * found.
     */
    fun findVideoQuality(uid: Int): VideoQuality? {
        for (videoQuality in videoTrack.qualities) {
            if (videoQuality.uid == uid) {
                return videoQuality
            }
        }
        return null
    }
}
