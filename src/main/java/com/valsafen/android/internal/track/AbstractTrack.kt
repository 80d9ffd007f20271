package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.TrackEvent
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.dispatch.EventDispatcherImpl

/**
 * The identity of a track (text, audio or video) and the dispatcher of its events.
 */
abstract class AbstractTrack(
    private val id: String?,
    private val uid: Int,
    private val label: String?,
    private val language: String?,
    private val kind: String?,
) : EventDispatcherImpl<TrackEvent<*>>(), Track {

    override fun getId(): String? = id

    override fun getUid(): Int = uid

    override fun getLabel(): String? = label

    override fun getLanguage(): String? = language

    override fun getKind(): String? = kind
}
