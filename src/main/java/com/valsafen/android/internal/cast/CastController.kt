/*
 * Routes player calls to either the base content player or a cast content player, and swaps
 * between them when casting starts or stops. Before each swap it records the enabled audio track
 * and the showing text track of the player being left. It then moves the ADDTRACK listeners to the
 * other player, so matching tracks are reselected when that player adds them. Each switch runs as
 * a chain of callbacks: pause and reset the base player, or set the base source, copy time and
 * rate, and reset the cast player. switchToChromecastPlayer must run before switchToContent.
 */
package com.valsafen.android.internal.cast

import android.widget.FrameLayout
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.chromecast.ChromecastImpl
import com.valsafen.android.internal.collections.ThreadUtil
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import java.util.Locale

/**
 * Cast Controller, the player that will be used when casting is activated.
 * The Cast controller will swap with the baseplayer (The player that is normally active).
 * When switching to casting, the base player is paused and reset.
 * When switching back to base, the base player takes over the current time and playback rate of the cast player.
 */
internal class CastController @JvmOverloads internal constructor(
    private val basePlayer: ContentPlayer,
    castContainer: FrameLayout,
    private val config: ValsaFenConfig,
    private val lifecycleManager:  LifeCycleRegistry,
    private val onSourceSet: ResultCallback<Void>,
    private val castOverlay: CastOverlay = CastOverlay(castContainer),
) : RoutingPlayer(basePlayer) {

    /**
     * Assigned only in switchToChromecastPlayer, so switchToContent before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var castContentPlayer: ContentPlayer
    /**
     * Captured at each switch from the player being left; when it is null, isSameTrack returns
     * false and no audio track is re-enabled.
     */
    private var lastActiveAudioTrack: MediaTrack<AudioQuality>? = null
    private var lastActiveTextTrack: TextTrack? = null
    private val chromecastImpl = ChromecastImpl()
    val cast = CastImpl(chromecastImpl)

    /**
     * Cast integrations are set up against this controller and kept on chromecastImpl rather than
     * passed to the routed player; any other integration goes to the superclass.
     */
    override fun addIntegration(integration: Integration) {
        if(integration is InternalCastIntegration) {
            integration.setup(this)
            chromecastImpl.castIntegration = integration
        } else {
            super.addIntegration(integration)
        }
    }

    /**
     * Cast integrations are not removed here; they are released only in destroy.
     */
    override fun removeIntegration(integration: Integration) {
        if(integration !is InternalCastIntegration) {
            super.removeIntegration(integration)
        }
    }

    /**
     * A newly added text track whose language and label match the last showing one is set to
     * SHOWING, but only after runDelayed's one-second main-thread delay.
     */
    private val textTrackUpdate = EventListener<AddTrackEvent> { event ->
        if (isSameTrack(event.track, lastActiveTextTrack)) {
            runDelayed { event.track.mode = TextTrackMode.SHOWING }
        }
    }

    /**
     * Unlike text tracks, a matching audio track is enabled immediately when it is added.
     */
    private val audioTrackUpdate =
        EventListener<com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent> { event ->
            if (isSameTrack(event.track, lastActiveAudioTrack)) {
                event.track.isEnabled = true
            }
        }

    fun switchToChromecastPlayer(castContentPlayer: ContentPlayer, callback: ResultCallback<Void>?) {
        this.castContentPlayer = castContentPlayer
        // firstOrNull keeps only the first match, so at most one audio track and one text track
        // are remembered.
        lastActiveAudioTrack = basePlayer.audioTracks.firstOrNull { it.isEnabled }
        lastActiveTextTrack = basePlayer.textTracks.firstOrNull { it.mode == TextTrackMode.SHOWING }
        // Removing the listeners from the base lists first leaves each listener instance
        // registered on only the cast player's lists.
        basePlayer.audioTracks.removeEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
        basePlayer.textTracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)
        castContentPlayer.audioTracks
            .addEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
        castContentPlayer.textTracks
            .addEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)

        castContentPlayer.playbackRate = basePlayer.playbackRate

        // Routing moves to the cast player before the base player is paused and reset, and the
        // reset's completion continues in onCastSourceSet.
        swapPlayer(castContentPlayer)
        basePlayer.pause()
        basePlayer.reset { this.onCastSourceSet(callback, it) }
    }

    /**
     * The reset result is ignored; onSourceSet is notified, then the overlay is shown, then the
     * caller's callback runs, each with null.
     */
    private fun onCastSourceSet(callback: ResultCallback<Void>?, result: Void?) {
        onSourceSet.onResult(null)
        castOverlay.show()
        callback?.onResult(null)

    }

    fun switchToContent(description: SourceDescription?, callback: ResultCallback<Void>?) {

        castContentPlayer.audioTracks.removeEventListener(
            AudioTrackListEventTypes.ADDTRACK,
            audioTrackUpdate
        )
        castContentPlayer.textTracks
            .removeEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)
        // The tracks are read after the cast listeners are detached, so they describe the cast
        // player's own selection.
        lastActiveAudioTrack = castContentPlayer.audioTracks.firstOrNull { it.isEnabled }
        lastActiveTextTrack =
            castContentPlayer.textTracks.firstOrNull { it.mode == TextTrackMode.SHOWING }
        basePlayer.audioTracks
            .addEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
        basePlayer.textTracks
            .addEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)
        // Restoring waits until the base player has accepted the new source, which may be null.
        basePlayer.setSource(description, config) { this.restoreBasePlayer(callback, it) }

    }

    private fun restoreBasePlayer(callback: ResultCallback<Void>?, result: Void?) {
        // Time and rate are copied only after the source is set, so they apply to the new base
        // source.
        basePlayer.currentTime = castContentPlayer.currentTime
        basePlayer.playbackRate = castContentPlayer.playbackRate
        // Read before swapPlayer and before the cast player is paused, so the later decision uses
        // the state from before these steps.
        val isPaused = isPaused()

        castOverlay.hide()
        swapPlayer(basePlayer)
        castContentPlayer.pause()
        castContentPlayer.reset { this.resumeOrPause(isPaused, callback, it) }
    }

    private fun resumeOrPause(
        isPaused: Boolean,
        callback: ResultCallback<Void>?,
        result: Void?
    ) {
        // For example, cast content playing with the app in the foreground makes the base player
        // play, while the same content in the background leaves it paused.
        if (isPaused || lifecycleManager.isInBackground) {
            basePlayer.pause()
        } else {
            basePlayer.play()
        }
        callback?.onResult(null)
    }

    /**
     * Runs a task on the main thread after one second.
     * @param function the task to run
     */
    fun runDelayed(function: () -> Unit) {
        ThreadUtil.createMainThreadUtil().postDelayed({
            function()
        }, 1000L)
    }

    /**
     * Compares two tracks by language (case-insensitive) and label, ignoring their ids.
     * Returns false if either track is null.
     */
    fun isSameTrack(track: Track?, other: Track?): Boolean {
        // Example: "EN"/"Subs" and "en"/"Subs" match; two tracks with null languages and equal
        // labels also match.
        if (track == null || other == null) return false
        val language = track.language?.lowercase(Locale.ROOT)
        val otherLanguage = other.language?.lowercase(Locale.ROOT)
        return language == otherLanguage && track.label == other.label
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // The field is cleared before destroy is called, so a repeated destroy finds null and
        // skips the integration.
        chromecastImpl.castIntegration?.let {
            chromecastImpl.castIntegration = null
            it.destroy()
        }
        super.destroy(force, callback)
    }

}
