/*
 * Wraps a ContentPlayer, passes each ContentPlayer call straight through to the wrapped `player`,
 * and acts as its own event dispatcher. When forwardEvents is true, one listener is registered on
 * the wrapped player at construction. Each event it receives is first offered to
 * handleForwardedPlayerEvent, which subclasses override to consume events; otherwise it is
 * redispatched synchronously to this object's listeners. Destruction goes through destroy(force,
 * callback), which marks the wrapper destroyed, drops its listeners and unhooks the forwarding
 * listener before reporting back.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.VideoTrackList
import java.util.Date

internal open class ForwardingContentPlayer constructor(
    player: ContentPlayer,
    val forwardEvents: Boolean = true,
) : EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    /**
     * Set only by onDestroyed, which runs either when the wrapped player finishes destroying or at
     * once on a forced destroy.
     */
    var isDestroyed: Boolean = false
        private set

    /**
     * Delegating methods read this property at call time, so reassigning it redirects later calls.
     * The forwarding listener stays on the player registered in init, and the track lists below
     * stay those of the constructor argument.
     */
    var player: ContentPlayer = player

    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * source order, and init must see this listener already assigned. A true return from
     * handleForwardedPlayerEvent consumes the event, so this wrapper's listeners never see it.
     */
    val forwardPlayerEvent = EventListener<PlayerEvent<*>>() {
        if (!handleForwardedPlayerEvent(it)) {
            dispatchEventSync(it)
        }
    }

    init {
        if (forwardEvents) {
            this.player.addAllEventListener(forwardPlayerEvent)
        }
    }

    /**
     * These read the constructor parameter once at construction; the track getters return these
     * same objects from then on.
     */
    private val audioTracks = player.audioTracks
    private val videoTracks = player.videoTracks
    private val textTracks = player.textTracks
    private val isInvalid = player.isInvalid

    /**
     * Subclass hook: return true to keep an event from the wrapped player away from this
     * dispatcher's listeners, or false to let forwardPlayerEvent redispatch it.
     */
    open fun handleForwardedPlayerEvent(event: PlayerEvent<*>): Boolean {
        // NO-OP
        return false
    }

    override fun getAudioTracks(): AudioTrackList {
        return audioTracks
    }

    override fun getVideoTracks(): VideoTrackList {
        return videoTracks
    }

    override fun getTextTracks(): TextTrackList {
        return textTracks
    }

    /**
     * Reads the current `player` on each call rather than the value captured at construction.
     */
    override fun isInvalid(): Boolean {
        return player.isInvalid
    }

    override fun addIntegration(integration: Integration) {
        player.addIntegration(integration)
    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        player.invalidatePlayer(exception)
    }

    override fun removeIntegration(integration: Integration) {
        player.removeIntegration(integration)
    }

    override fun setPreload(preload: PreloadType) {
        player.preload = preload
    }

    override fun getRenderingTarget(): RenderingTarget {
        return player.renderingTarget
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        player.renderingTarget = renderingTarget
    }

    override fun setSource(
        description: SourceDescription?,
        config: ValsaFenConfig,
        callback: ResultCallback<Void?>?,
    ) {
        player.setSource(description, config, callback)
    }

    override fun setAspectRatio(ratio: AspectRatio?) {
        player.setAspectRatio(ratio)
    }

    override fun getPreload(): PreloadType {
        return player.preload
    }

    override fun getSource(): SourceDescription? {
        return player.source
    }

    override fun play() {
        player.play()
    }

    override fun pause() {
        player.pause()
    }

    override fun setCurrentTime(timeSeconds: Double) {
        player.currentTime = timeSeconds
    }

    override fun getCurrentTime(): Double {
        return player.currentTime
    }

    override fun setCurrentProgramDateTime(date: Date?) {
        player.currentProgramDateTime = date
    }

    override fun getCurrentProgramDateTime(): Date? {
        return player.currentProgramDateTime
    }

    override fun getDuration(): Double {
        return player.duration
    }

    override fun setPlaybackRate(playbackRate: Double) {
        player.playbackRate = playbackRate
    }

    override fun getPlaybackRate(): Double {
        return player.playbackRate
    }

    override fun setVolume(volume: Double) {
        player.volume = volume
    }

    override fun getVolume(): Double {
        return player.volume
    }

    override fun setMuted(muted: Boolean) {
        player.isMuted = muted
    }

    override fun isMuted(): Boolean {
        return player.isMuted
    }

    override fun isSeeking(): Boolean {
        return player.isSeeking
    }

    override fun isPaused(): Boolean {
        return player.isPaused
    }

    override fun isEnded(): Boolean {
        return player.isEnded
    }

    override fun getReadyState(): ReadyState {
        return player.readyState
    }

    override fun getBuffered(): TimeRanges {
        return player.buffered
    }

    override fun getPlayed(): TimeRanges {
        return player.played
    }

    override fun getSeekable(): TimeRanges {
        return player.seekable
    }

    override fun getVideoWidth(): Int {
        return player.videoWidth
    }

    override fun getVideoHeight(): Int {
        return player.videoHeight
    }

    override fun getAbr(): Abr {
        return player.abr
    }

    override fun getHespApi(): HespApi {
        return player.hespApi
    }

    override fun getError(): String? {
        return player.error
    }

    override fun reset(callback: ResultCallback<Void>?) {
        player.reset(callback)
    }

    /**
     * Final, so every plain ContentPlayer destroy request takes the unforced path of the overload
     * below.
     */
    final override fun destroy(callback: ResultCallback<Void?>?) {
        destroy(false, callback)
    }

    /**
     * With force false, the wrapper is marked destroyed only once the wrapped player reports its
     * own destroy as done. With force true, the wrapped player is left untouched and cleanup runs
     * at once on the calling thread. Either way, the caller's callback receives null, whatever
     * result the wrapped player produced.
     */
    open fun destroy(force: Boolean = false, callback: ResultCallback<Void?>?) {
        val cb = ResultCallback<Void?> {
            onDestroyed(callback, it)
        }

        if (force) {
            cb.onResult(null)
        } else {
            player.destroy(cb)
        }
    }

    override fun getSurface(): Surface? {
        return player.surface
    }

    override fun setSurface(surface: Surface?) {
        player.setSurface(surface)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        player.setCustomSurface(surface, width, height)
    }

    override fun getMetrics(): Metrics {
        return player.metrics
    }

    override fun getLatencyManager(): LatencyManager {
        return player.latencyManager
    }

    /**
     * Throws IllegalStateException once isDestroyed has been set.
     */
    fun checkNotDestroyed() {
        check(!isDestroyed) { "Must not be destroyed" }
    }

    /**
     * The flag is set and this wrapper's listeners are removed before the caller is told, so no
     * listener here receives events after the callback. The forwarding listener is removed from
     * whatever `player` holds at this point.
     */
    private fun onDestroyed(callback: ResultCallback<Void?>?, ignored: Void?) {
        isDestroyed = true

        removeAllEventListeners()

        if (forwardEvents) {
            player.removeAllEventListener(forwardPlayerEvent)
        }

        callback?.onResult(null)
    }

}
