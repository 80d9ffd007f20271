/*
 * Wraps a content player so callers keep one fixed set of audio, video and text track lists and
 * HESP, ABR and latency objects while the player underneath can be replaced. Each accessor returns
 * a router built once around the first player. swapPlayer points all six routers at the new
 * player's matching objects and carries captured playback state over. It also moves the
 * event-forwarding listener from the old player to the new one. destroy tears down the track-list
 * and HESP routers before the base class runs its own teardown.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.internal.abr.AbrDelegate
import com.valsafen.android.internal.hespapi.ForwardingHespApi
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.texttracks.TextTrackSync
import com.valsafen.android.internal.latency.SwitchableLatencyManager
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.AudioTrackListSwitcher
import com.valsafen.android.internal.videotrack.VideoTrackList
import com.valsafen.android.internal.videotrack.VideoTrackListSwitcher

internal open class RoutingPlayer(
    player: ContentPlayer,
    forwardEvents: Boolean = true
) : ForwardingContentPlayer(player, forwardEvents) {

    /**
     * Built from the constructor's player. Code holding these objects keeps working after a swap,
     * because only each router's current context changes.
     */
    private val audioTracksRouter = AudioTrackListSwitcher(player.audioTracks)
    private val videoTracksRouter = VideoTrackListSwitcher(player.videoTracks)
    private val textTracksRouter = TextTrackSync(player.textTracks)
    private val hespApiRouter = ForwardingHespApi(player.hespApi)
    private val abrRouter = AbrDelegate(player.abr)
    private val latencyManagerRouter = SwitchableLatencyManager(player.latencyManager)

    override fun getAudioTracks(): AudioTrackList = audioTracksRouter

    override fun getVideoTracks(): VideoTrackList = videoTracksRouter

    override fun getTextTracks(): TextTrackList = textTracksRouter

    override fun getLatencyManager(): LatencyManager = latencyManagerRouter

    override fun getHespApi(): HespApi = hespApiRouter

    override fun getAbr(): Abr = abrRouter

    /**
     * Passing the instance already in use returns at once. The order of steps matters: state is
     * captured while the old player is still intact. The routers are repointed before that state
     * is applied. Listeners go on last, so events raised while the new player is being configured
     * are not forwarded.
     */
    fun swapPlayer(newPlayer: ContentPlayer) {
        checkNotDestroyed()
        val currentPlayer: ContentPlayer = player
        if (currentPlayer === newPlayer) {
            return
        }
        // First snapshot player state before removing listeners
        val playerState = capturePlayerState(currentPlayer)
        // Remove eventListeners of current player
        if (forwardEvents) {
            // Detaching here stops the old player from still pushing events through this wrapper
            // once it is no longer current.
            currentPlayer.removeAllEventListener(forwardPlayerEvent)
        }
        // Set new player
        player = newPlayer

        // Apply new player instance for routing
        audioTracksRouter.currentContext = newPlayer.audioTracks
        videoTracksRouter.currentContext = newPlayer.videoTracks
        textTracksRouter.currentContext = newPlayer.textTracks
        hespApiRouter.setCurrentContext(newPlayer.hespApi)
        abrRouter.currentContext = newPlayer.abr
        latencyManagerRouter.currentContext = newPlayer.latencyManager
        // Runs after every router already targets the new player, so state restored through this
        // wrapper reaches the new player's objects.
        applyPlayerState(newPlayer, playerState, this@RoutingPlayer)
        // Add eventListeners on new player
        if (forwardEvents) {
            newPlayer.addAllEventListener(forwardPlayerEvent)
        }
    }

    /**
     * Router teardown runs before super.destroy, while the wrapped player is still in place.
     */
    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        audioTracksRouter.destroy()
        videoTracksRouter.destroy()
        textTracksRouter.destroy()
        hespApiRouter.destroy()
        super.destroy(force, callback)
    }
}
