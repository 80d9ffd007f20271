/*
 * Acts as a content player with no media. Setters store plain values and most of them fire the
 * matching player event, and getters read those values back. The buffered, played and seekable
 * ranges stay empty, the ready state stays HAVE_NOTHING, and the video size stays 0 by 0. All
 * mutable state sits in the private fields at the end. reset restores position, time, error,
 * paused and seeking without firing events. setSource and destroy do their work inside reset's
 * callback, which reset calls synchronously.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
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
import com.valsafen.android.internal.abr.AbrSettings
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.hespapi.NoOpHespApi
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.latency.LatencyManagerImpl
import com.valsafen.android.internal.metrics.PlaybackMetrics
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.timerange.TimeRangeList
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.videotrack.AudioTrackList
import com.valsafen.android.internal.videotrack.VideoTrackList
import com.valsafen.android.internal.event.PauseEvent
import com.valsafen.android.internal.event.PlayEventImpl
import com.valsafen.android.internal.event.PlaybackRateChangeEvent
import com.valsafen.android.internal.event.SeekingEvent
import com.valsafen.android.internal.event.SourceChangeEventImpl
import com.valsafen.android.internal.event.VolumeChangeEvent
import com.valsafen.android.internal.event.ErrorEventImpl
import java.util.Date

/**
 * A ContentPlayer without media: it only keeps the state it is given and fires the matching events.
 */
class EmptyContentPlayer : EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    /**
     * Only invalidatePlayer sets this, and reset never clears it, so the player stays invalid even
     * after reset has cleared the error.
     */
    override fun isInvalid(): Boolean = _isInvalid

    override fun getAudioTracks(): AudioTrackList = _audioTracks

    override fun addIntegration(integration: Integration) {}

    override fun getBuffered(): TimeRanges = TimeRangeList.empty()

    override fun getCurrentProgramDateTime(): Date? = _currentProgramDateTime

    override fun getCurrentTime(): Double = _currentTime

    override fun getDuration(): Double = _duration

    override fun getPlayed(): TimeRanges = TimeRangeList.empty()

    /**
     * This value is fixed, so no readiness event is ever raised by this class.
     */
    override fun getReadyState(): ReadyState = ReadyState.HAVE_NOTHING

    override fun getRenderingTarget(): RenderingTarget = RenderingTarget.SURFACE_VIEW

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        // ignored
    }

    override fun getSeekable(): TimeRanges = TimeRangeList.empty()

    /**
     * Records the exception so getError returns its message. No player is swapped and nothing is
     * reset.
     */
    override fun invalidatePlayer(exception: ValsaFenException) {
        _isInvalid = true
        _error = exception

        // only notify the listeners
        dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    override fun removeIntegration(integration: Integration) {}

    override fun getPreload(): PreloadType {
        return _preload
    }

    override fun setPreload(preload: PreloadType) {
        _preload = preload
    }

    /**
     * The source is assigned inside reset's callback because reset sets _source to null, so
     * assigning it earlier would be wiped. A null description is stored and announced like any
     * other.
     */
    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void>?) {
        reset {
            _source = description
            dispatchEvent(SourceChangeEventImpl(Date(), description))
            callback?.onResult(null)
        }
    }

    override fun getSource(): SourceDescription? = _source

    override fun isPaused(): Boolean = _paused

    /**
     * The _paused guard lets repeated play or pause calls fire only one event per real change.
     */
    override fun play() {
        if (!_paused) return
        _paused = false
        dispatchEvent(PlayEventImpl(Date(), currentTime))
    }

    override fun pause() {
        if (_paused) return
        _paused = true
        dispatchEvent(PauseEvent(Date(), currentTime))
    }

    /**
     * Only reset clears _seeking, so isSeeking stays true after the first seek.
     */
    override fun setCurrentTime(time: Double) {
        _currentTime = time
        _seeking = true
        dispatchEvent(SeekingEvent(Date(), time))
    }

    /**
     * The SeekingEvent carries the unchanged _currentTime, for example 0.0 right after a reset.
     */
    override fun setCurrentProgramDateTime(date: Date?) {
        _currentProgramDateTime = date
        _seeking = true
        dispatchEvent(SeekingEvent(Date(), currentTime))
    }

    override fun isEnded(): Boolean {
        return false // never ends
    }

    override fun isSeeking(): Boolean = _seeking

    override fun getPlaybackRate(): Double = _playbackRate

    /**
     * Any rate is stored and announced, even one equal to the current rate. setVolume does the
     * same.
     */
    override fun setPlaybackRate(rate: Double) {
        _playbackRate = rate
        dispatchEvent(PlaybackRateChangeEvent(Date(), currentTime, rate))
    }

    override fun getVolume(): Double = _volume

    override fun setVolume(volume: Double) {
        _volume = volume
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, volume))
    }

    override fun isMuted(): Boolean = _muted

    /**
     * Muting is reported as a VolumeChangeEvent with the stored volume. For example,
     * setMuted(true) at volume 1.0 fires an event carrying 1.0.
     */
    override fun setMuted(muted: Boolean) {
        _muted = muted
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, volume))
    }

    override fun setAspectRatio(aspectRatio: AspectRatio?) {
        // ignored
    }

    override fun getVideoHeight(): Int = 0
    override fun getVideoWidth(): Int = 0

    override fun getAbr(): Abr = _abr

    override fun getHespApi(): HespApi = _hesp

    /**
     * This is null before invalidatePlayer and again after reset.
     */
    override fun getError(): String? = _error?.message

    override fun getMetrics(): Metrics = _metrics

    override fun getVideoTracks(): VideoTrackList = _videoTracks

    override fun getTextTracks(): TextTrackList = _textTracks

    override fun getLatencyManager(): LatencyManager = _latencyManager

    /**
     * Width and height are dropped, and setSurface below changes nothing.
     */
    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        _surface = surface
    }

    override fun getSurface(): Surface? = _surface

    override fun setSurface(surface: Surface?) {}

    /**
     * Preload, mute, rate, volume, the invalid flag, the surface and the tracks all survive reset.
     * setSource and destroy rely on the callback being called before reset returns.
     */
    override fun reset(callback: ResultCallback<Void>?) {
        _currentTime = 0.0
        _currentProgramDateTime = null
        _duration = Double.NaN
        _error = null
        _paused = true
        _seeking = false
        _source = null
        callback?.onResult(null)
    }

    /**
     * Listeners are removed only after reset has run, and then the caller's callback follows.
     */
    override fun destroy(callback: ResultCallback<Void>?) {
        reset {
            removeAllEventListeners()
            callback?.onResult(null)
        }
    }

    // State
    private var _isInvalid: Boolean = false
    private var _preload: PreloadType = PreloadType.NONE
    private var _currentTime: Double = 0.0
    /**
     * NaN marks an unknown duration. No setter changes it, so getDuration stays NaN.
     */
    private var _duration: Double = Double.NaN
    private var _currentProgramDateTime: Date? = null
    private var _seeking: Boolean = false
    private var _paused: Boolean = true
    private var _muted: Boolean = false
    private var _playbackRate: Double = 1.0
    private var _volume: Double = 1.0
    private var _abr: Abr = AbrSettings()
    private var _error: ValsaFenException? = null
    private var _metrics: PlaybackMetrics = PlaybackMetrics()
    private var _source: SourceDescription? = null
    private var _surface: Surface? = null
    private val _latencyManager: LatencyManager = LatencyManagerImpl()
    private val _hesp: HespApi = NoOpHespApi()
    private val _audioTracks = AudioTrackList()
    private val _videoTracks = VideoTrackList()
    private val _textTracks = TextTrackList()

}
