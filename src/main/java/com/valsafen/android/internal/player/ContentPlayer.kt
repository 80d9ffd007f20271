package com.valsafen.android.internal.player

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.texttracks.TextTrackList2
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.VideoTrackList

interface ContentPlayer : BasicContentPlayer, EventDispatcherWithAll<PlayerEvent<*>> {

    /**
     * The rendering target for playback.
     */
    override var renderingTarget: RenderingTarget

    /**
     * Gets the audio tracks of the current playback.
     */
    val audioTracks: AudioTrackList

    /**
     * Gets the video tracks of the current playback.
     */
    val videoTracks: VideoTrackList

    /**
     * Gets the text tracks (or subtitles) of the current playback.
     */
    val textTracks: TextTrackList2

    /**
     * Sets a custom surface for video playback.
     *
     * @param width The surface width
     * @param height The surface height
     */
    fun setCustomSurface(surface: Surface, width: Int, height: Int)

    fun addIntegration(integration: Integration)
    fun removeIntegration(integration: Integration)

    /**
     * Invalidates the player.
     *
     * @param exception the cause of the invalidation.
     */
    fun invalidatePlayer(exception: ValsaFenException)

    /**
     * Whether the player was invalidated.
     */
    val isInvalid: Boolean
}
