/*
 * Holds the shared state of a media track with typed qualities: the full quality list, the target
 * subset and the active quality. Enabling a track and choosing targets are forwarded to an
 * Adapter. The target setters validate against the full list and change local state before passing
 * the choice on to the adapter. The active quality changes only through setActiveQuality, which
 * the audio and video subclasses call from activeQualityChanged.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList
import com.valsafen.android.internal.track.AbstractTrack
import com.valsafen.android.internal.qualitylist.QualityListImpl

abstract class MediaTrackImpl<Q : Quality>(
        id: String?,
        index: Int,
        label: String?,
        language: String?,
        kind: String?,
        qualities: List<Q>,
        targetQualities: List<Q>,
        activeQuality: Q?,
        private val adapter: Adapter<Q>,
) : AbstractTrack(id, index, label, language, kind), MediaTrack<Q> {

    /**
     * getQualities returns this same instance on every call, and setQualities works on it instead
     * of building a new list.
     */
    private val qualitiesImpl: QualityListImpl<Q> = QualityListImpl(qualities)
    private val targetQualitiesImpl: QualityListImpl<Q> = QualityListImpl(targetQualities)
    private var activeQualityValue: Q? = activeQuality

    fun setActiveQuality(activeQuality: Q?) {
        activeQualityValue = activeQuality
    }

    override fun getActiveQuality(): Q? = activeQualityValue

    override fun getQualities(): QualityList<Q> = qualitiesImpl
    override fun getTargetQualities(): QualityList<Q> = targetQualitiesImpl
    /**
     * The first target counts as the target quality. With an empty target list the result is null.
     */
    override fun getTargetQuality(): Q? = targetQualitiesImpl.asList().firstOrNull()

    override fun setEnabled(enabled: Boolean) {
        adapter.setEnabled(enabled)
    }

    /**
     * The enabled state is not stored in the track; every read asks the adapter.
     */
    override fun isEnabled(): Boolean = adapter.isEnabled()

    abstract fun activeQualityChanged(quality: Q?)
    abstract fun targetQualityChanged(qualities: QualityListImpl<Q>)

    /**
     * The target list is neither checked nor cleared here, so targets stay as they were even if
     * they are no longer in the new list.
     */
    fun setQualities(qualities: List<Q>) {
        qualitiesImpl.replace(qualities)
    }

    override fun setTargetQualities(targetQualities: List<Q>?) {
        if (targetQualities == null) {
            targetQualitiesImpl.clear()
            adapter.setTargetQualities(null)
        } else {
            // Every entry is checked before anything changes. One unknown quality makes require
            // throw IllegalArgumentException, which leaves both the local targets and the adapter
            // untouched.
            for (quality in targetQualities) {
                require(qualitiesImpl.contains(quality)) { "Invalid quality" }
            }
            targetQualitiesImpl.replace(targetQualities)
            // The adapter receives the list read back from the stored targets rather than the
            // caller's argument.
            adapter.setTargetQualities(targetQualitiesImpl.asList())
        }
    }

    override fun setTargetQuality(quality: Q?) {
        if (quality == null) {
            targetQualitiesImpl.clear()
        } else {
            require(qualitiesImpl.contains(quality)) { "Invalid quality" }
            targetQualitiesImpl.replace(listOf(quality))
        }
        // Runs for both branches, so a null quality is forwarded to clear the selection. For an
        // invalid quality, require throws first and the adapter is never called.
        adapter.setTargetQuality(quality)
    }

    /**
     * Receives the enabled state and target choices that the track forwards; isEnabled is answered
     * from here as well.
     */
    interface Adapter<Q : Quality> {
        fun setEnabled(enabled: Boolean)
        fun isEnabled(): Boolean
        fun setTargetQuality(quality: Q?)
        fun setTargetQualities(qualities: List<Q>?)
    }
}
