/*
 * Holds the audio, video and text track lists and the ready state shared by content players, and
 * turns each ready state change into readiness events sent through the inherited dispatcher.
 * Subclasses report progress through setReadyState. reset rewinds the state and re-arms the
 * one-time events, while destroy drops the listeners and empties the tracks. Rendering, surface,
 * integration and invalidation calls are passed to throwShouldBeHandledAboveContentPlayer and are
 * not acted on here.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.VideoTrackList
import com.valsafen.android.internal.event.CanPlayEvent
import com.valsafen.android.internal.event.CanPlayThroughEvent
import com.valsafen.android.internal.event.LoadedDataEvent
import com.valsafen.android.internal.event.LoadedMetadataEvent
import com.valsafen.android.internal.event.ReadyStateChangeEvent
import java.util.Date

abstract class AbstractContentPlayer : EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    /**
     * Each list is created once and the getters return the same instance, so clearTracks empties
     * them in place for anyone holding a reference.
     */
    private val audioTracks = AudioTrackList()
    private val videoTracks = VideoTrackList()
    private val textTracks = TextTrackList()

    override fun getAudioTracks() = audioTracks
    override fun getVideoTracks() = videoTracks
    override fun getTextTracks() = textTracks

    override fun isInvalid(): Boolean = false

    /**
     * Changes only through setReadyState, which also drives every readiness event below.
     */
    private var _readyState: ReadyState = ReadyState.HAVE_NOTHING

    // keep track to avoid sending redundant events
    private var loadedMetadataFired = false
    private var loadedDataFired = false

    override fun getRenderingTarget(): RenderingTarget = throwShouldBeHandledAboveContentPlayer()

    override fun setRenderingTarget(renderingTarget: RenderingTarget): Unit = throwShouldBeHandledAboveContentPlayer()

    override fun addIntegration(integration: Integration): Unit = throwShouldBeHandledAboveContentPlayer()

    override fun invalidatePlayer(exception: ValsaFenException): Unit = throwShouldBeHandledAboveContentPlayer()

    override fun removeIntegration(integration: Integration): Unit = throwShouldBeHandledAboveContentPlayer()

    override fun getReadyState(): ReadyState = _readyState

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int): Unit = throwShouldBeHandledAboveContentPlayer()

    fun clearTracks() {
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()
    }

    /**
     * An equal state returns early and fires nothing. loadedmetadata and loadeddata fire at most
     * once between resets, while canplay and canplaythrough fire on every upward crossing of their
     * threshold. For example, dropping from HAVE_FUTURE_DATA to a lower state and rising back
     * fires canplay again but not loadedmetadata. A readystatechange event always closes the
     * sequence.
     */
    fun setReadyState(newReadyState: ReadyState) {
        val prevReadyState = _readyState
        if (prevReadyState == newReadyState) return

        _readyState = newReadyState

        // loadedmetadata
        if (newReadyState >= ReadyState.HAVE_METADATA && !loadedMetadataFired) {
            dispatchEvent(LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime))
            loadedMetadataFired = true
        }

        // loadeddata
        if (newReadyState >= ReadyState.HAVE_CURRENT_DATA && !loadedDataFired) {
            dispatchEvent(LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime))
            loadedDataFired = true
        }

        // canplay
        if (prevReadyState < ReadyState.HAVE_FUTURE_DATA && newReadyState >= ReadyState.HAVE_FUTURE_DATA) {
            dispatchEvent(CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime))
        }

        // canplaythrough
        if (prevReadyState < ReadyState.HAVE_ENOUGH_DATA && newReadyState >= ReadyState.HAVE_ENOUGH_DATA) {
            dispatchEvent(CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime))
        }

        // readyState is read through the getter, which already returns newReadyState.
        dispatchEvent(ReadyStateChangeEvent(Date(), currentTime, readyState))
    }

    /**
     * The flags are cleared before setReadyState so the next rise fires loadedmetadata and
     * loadeddata again. The callback then runs synchronously with null.
     */
    override fun reset(callback: ResultCallback<Void>?) {
        loadedMetadataFired = false
        loadedDataFired = false
        setReadyState(ReadyState.HAVE_NOTHING)
        clearTracks()
        callback?.onResult(null)
    }

    /**
     * Unlike reset, this leaves the ready state and one-time flags as they are.
     */
    override fun destroy(callback: ResultCallback<Void>?) {
        removeAllEventListeners()
        clearTracks()
        callback?.onResult(null)
    }

}
