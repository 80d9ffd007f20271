/*
 * Keeps one active content player and replaces it when the source changes or the player is
 * invalidated. setSource checks the license and resets. applySource then asks the registry for a
 * player and falls back on the source type. replacePlayer moves the shared view holder and the
 * preload, rate, volume and mute settings to the new player before destroying the old one.
 * Rendering target and surface calls go to the view holder, and are ignored once the player is
 * invalid.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.collections.SourceTypes
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.event.ErrorEventImpl
import com.valsafen.android.internal.errorplayer.CustomContentPlayer
import java.util.Date

internal class SwitchablePlayer(
        private val context: Context,
        private val viewsHolder: SurfaceRenderer,
        private val config: ValsaFenConfig,
        private val lifecycleManager: LifeCycleRegistry,
        private val network: InterceptableNetwork,
        private val contentPlayerRegistry: ContentPlayerRegistry,
        private val isLicensedSource: (SourceDescription?) -> Boolean
) : RoutingPlayer(ContentPlayerImpl(config, network, viewsHolder, lifecycleManager)) {

    override fun addIntegration(integration: Integration) = throw NotImplementedError("Integrations should be handled above the BasePlayer")

    /**
     * The error is shown by swapping in a CustomContentPlayer through replacePlayer, so the old
     * player's settings carry over and it is destroyed as in any other swap.
     */
    override fun invalidatePlayer(exception: ValsaFenException) {
        // nothing to do once the player is invalid
        if (isInvalid) return

        // create custom content player
        val dialogPlayer = CustomContentPlayer(context, exception, viewsHolder)

        // show it in place of the current player
        replacePlayer(dialogPlayer)

        // still notify the listeners of the error
        dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    override fun removeIntegration(integration: Integration) = throw NotImplementedError("Integrations should be handled above the BasePlayer")

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        if(isInvalid) return
        viewsHolder.setRenderingTarget(renderingTarget)
    }

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // An unlicensed description returns here without resetting, swapping players or calling
        // callback.
        if (!isLicensedSource(description)) return
        reset {
            // The new player is installed before super.setSource runs.
            applySource(description)
            super.setSource(description, config, callback)
        }
    }

    fun applySource(description: SourceDescription?) {
        // A null description, null sources or an empty list returns early and keeps the current
        // player. Only the first source decides the fallback, while the registry receives the
        // whole description.
        val source = description?.sources?.firstOrNull() ?: return
        var newPlayer = contentPlayerRegistry.create(description, context, viewsHolder, config, lifecycleManager, network)
        if (newPlayer == null) {
            // fall back to choosing a player by source type
            newPlayer = if (SourceTypes.isProgressiveSource(source)) {
                ProgressivePlayer(context, network, lifecycleManager, viewsHolder)
            } else {
                // any other source
                ContentPlayerImpl(config, network, viewsHolder, lifecycleManager)
            }
        }
        replacePlayer(newPlayer)
    }

    fun replacePlayer(contentPlayer: ContentPlayer) {
        // store settings from player
        val player = this.player
        val preload = player.preload
        val playbackRate = player.playbackRate
        val volume = player.volume
        val isMuted = player.isMuted

        // clear outdated tracks now they are no longer in use
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()

        // replace player
        viewsHolder.setContentPlayer(null)
        swapPlayer(contentPlayer)
        viewsHolder.setContentPlayer(contentPlayer)
        // No callback is passed, so nothing here depends on when the destruction finishes.
        player.destroy(null)

        // keep dynamic settings for the next content player
        contentPlayer.preload = preload
        contentPlayer.playbackRate = playbackRate
        contentPlayer.volume = volume
        contentPlayer.isMuted = isMuted
    }

    override fun getRenderingTarget(): RenderingTarget {
        return viewsHolder.renderingTarget
    }

    override fun getSurface(): Surface? = viewsHolder.surface

    override fun setSurface(surface: Surface?) {}

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        if(isInvalid) return
        viewsHolder.setCustomSurface(surface, width, height)
    }

}
