/*
 * Plays IMA's linear ads one at a time on a content player created for each ad. loadAd stops any
 * current ad, builds a one-source description from the ad URL and starts loading it; playAd,
 * pauseAd and stopAd then drive that player. A single listener turns the player's play, pause,
 * time, end and error events into IMA callbacks, but only while an ad's media info is set. Volume
 * and mute are kept here, so each new ad player starts with the last ones set.
 */
package com.valsafen.android.internal.ads.ima

import android.view.View
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.collections.SourceTypes
import com.valsafen.android.internal.collections.TimeConverter
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerRegistry
import java.util.concurrent.CopyOnWriteArrayList

/**
 * IMA's player of linear ads: each ad's media file plays on a content player of its own (the one the registry makes
 * for it, else a ProgressivePlayer) rendered in the ad container as the content is, and what it plays (play, pause,
 * progress, end, error) is told to IMA's callbacks.
 */
internal class AdPlayer(
    contentPlayer: ContentPlayer,
    private val container: FrameLayout,
    private val network: InterceptableNetwork,
    private val contentPlayerRegistry: ContentPlayerRegistry
) : VideoAdPlayer {
    private val renderer = SurfaceRenderer(container.context, container)
    private val lifecycleManager = LifeCycleRegistry()
    private val config = ValsaFenConfig()
    /**
     * Copy-on-write, so the listener can iterate while IMA adds or removes callbacks; addIfAbsent
     * keeps each callback only once.
     */
    private val callbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var player: ContentPlayer? = null
    private var mediaInfo: AdMediaInfo? = null
    /**
     * Held here and not only on the player, so an ad loaded later starts at the last volume and
     * mute.
     */
    private var adVolume = 1.0
    private var muted = false

    val isMuted: Boolean
        get() = muted

    private val playerListener = EventListener<PlayerEvent<*>> { event ->
        val info = mediaInfo ?: return@EventListener
        // Events that arrive with no media info, such as after stopAd, are dropped above; event
        // types not listed here are ignored.
        when (event.type) {
            PlayerEventTypes.PLAY -> callbacks.forEach { it.onPlay(info) }
            PlayerEventTypes.PAUSE -> callbacks.forEach { it.onPause(info) }
            // Progress is read fresh from getAdProgress on each time update.
            PlayerEventTypes.TIMEUPDATE -> callbacks.forEach { it.onAdProgress(info, adProgress) }
            PlayerEventTypes.ENDED -> callbacks.forEach { it.onEnded(info) }
            PlayerEventTypes.ERROR -> callbacks.forEach { it.onError(info) }
        }
    }

    init {
        // Draws the ads on the same rendering target the content player uses.
        renderer.setRenderingTarget(contentPlayer.renderingTarget)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        // Only one ad player exists at a time, so the previous one is stopped and destroyed first.
        mediaInfo?.let(::stopAd)
        val source = SourceDescription(listOf(TypedSource(adMediaInfo.url, SourceTypes.guessSourceTypeFromUrl(adMediaInfo.url))))
        // When the registry returns no player for the source, a ProgressivePlayer is used.
        val adContentPlayer = contentPlayerRegistry.create(source, container.context, renderer, config, lifecycleManager, network)
            ?: ProgressivePlayer(container.context, network, lifecycleManager, renderer)
        // The renderer is switched and volume and mute are applied before setSource, so playback
        // starts with them.
        renderer.setContentPlayer(adContentPlayer)
        adContentPlayer.volume = adVolume
        adContentPlayer.isMuted = muted
        adContentPlayer.addAllEventListener(playerListener)
        player = adContentPlayer
        // mediaInfo is set before setSource, so events fired while loading already reach IMA.
        mediaInfo = adMediaInfo
        adContentPlayer.setSource(source, config, null)
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // the ad container's views show, whatever hid the content's
        ImaAdsController.setSurfaceViewsVisibility(container, View.VISIBLE)
        player?.play()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        player?.pause()
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        // The argument is not checked: whichever ad player is current is stopped, and with none,
        // nothing happens.
        val stopped = player ?: return
        stopped.removeAllEventListener(playerListener)
        // The listener is removed and the renderer detached before destroy, so the player being
        // torn down sends no more callbacks and is no longer rendered.
        renderer.setContentPlayer(null)
        stopped.destroy(null)
        player = null
        mediaInfo = null
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.addIfAbsent(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val adContentPlayer = player ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        // Written as "not greater than zero" so that a NaN duration, like zero or a negative one,
        // also reports not ready.
        if (!(adContentPlayer.duration > 0)) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return VideoProgressUpdate(
            TimeConverter.secondsToMs(adContentPlayer.currentTime),
            TimeConverter.secondsToMs(adContentPlayer.duration)
        )
    }

    /**
     * Scaled to 0–100 and truncated, e.g. 0.5 gives 50 and 0.999 gives 99; while muted it reports
     * 0.
     */
    override fun getVolume(): Int = if (muted) 0 else (adVolume * 100).toInt()

    fun setVolume(value: Double) {
        adVolume = value
        player?.volume = value
    }

    fun setMuted(value: Boolean) {
        muted = value
        player?.isMuted = value
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.play()
    }

    fun onContentEnded() {
        callbacks.forEach { it.onContentComplete() }
    }

    fun destroy() {
        // Stops the current ad only if one is loaded, then drops every IMA callback.
        mediaInfo?.let(::stopAd)
        callbacks.clear()
    }
}
