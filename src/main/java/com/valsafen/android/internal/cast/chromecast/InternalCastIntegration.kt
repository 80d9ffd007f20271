package com.valsafen.android.internal.cast.chromecast

import android.content.Context
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.chromecast.ChromecastEvent
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cast.CastController
import com.valsafen.android.internal.chromecast.GlobalChromecastImpl
import com.valsafen.android.internal.chromecast2.ErrorEvent
import com.valsafen.android.internal.chromecast2.StateChangeEvent
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.ForwardingContentPlayer
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

/**
 * The Chromecast integration (CAST) over the Cast framework; an app creates it and adds it to the player. It follows
 * the cast context's state (a [StateChangeEvent] on each change) and sessions. Its strategy is MANUAL: once a session
 * starts after [start], or on [join], it loads the player's source on the receiver at the player's time (playing if
 * the player plays) and switches the player's [CastController] to a receiver player; when the session ends, or on
 * [leave] or [exit], it switches back to the content at the receiver's position. [stop] ends the session. A load the
 * receiver refuses gives a [CastError] and an ERROR event.
 */
class InternalCastIntegration(context: Context) : EventDispatcherImpl<ChromecastEvent<*>>(), Integration {
    override val type = IntegrationType.CAST
    val castStrategy = CastStrategy.MANUAL
    var error: CastError? = null
        private set
    private val castContext = CastContext.getSharedInstance(context)
    private var castController: CastController? = null
    private var connectionCallback: ChromecastConnectionCallback? = null
    /**
     * Set by start and cleared on a cast or when startSession calls back. Only while it is set
     * does a starting session cast by itself.
     */
    private var sessionRequested = false
    private var receiver: ReceiverPlayer? = null

    val isCasting: Boolean
        get() = receiver != null

    val state: PlayerCastState
        get() = playerCastState(castContext.castState)

    val receiverName: String?
        get() = castContext.sessionManager.currentCastSession?.castDevice?.friendlyName

    private val castStateListener = CastStateListener {
        dispatchEvent(StateChangeEvent(ChromecastEventTypes.STATECHANGE, Date(), playerCastState(it)))
    }

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            // A session started without start waits for join, so the player is not taken over
            // without being asked.
            if (sessionRequested) castTo(session)
        }

        // The error code is ignored. The player goes back to its content in every case.
        override fun onSessionEnded(session: CastSession, error: Int) = exit()
    }

    private val mediaErrors = object : RemoteMediaClient.Callback() {
        override fun onMediaError(error: MediaError) {
            val castError = CastError("The receiver could not load the source: ${error.reason}")
            // The error is kept until the next cast, which clears it.
            this@InternalCastIntegration.error = castError
            dispatchEvent(ErrorEvent(ChromecastEventTypes.ERROR, Date(), castError))
            exit()
        }
    }

    init {
        castContext.addCastStateListener(castStateListener)
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
    }

    internal fun setup(castController: CastController) {
        this.castController = castController
    }

    fun setConnectionCallback(callback: ChromecastConnectionCallback?) {
        connectionCallback = callback
    }

    /** Opens the device chooser (none while a session runs) and casts once the session starts; joins a running one. */
    fun start() {
        sessionRequested = true
        // A request left open by the chooser is closed when startSession calls back.
        GlobalChromecastImpl.getInstance().startSession { sessionRequested = false }
        // Casts at once when a session already runs.
        join()
    }

    fun join() {
        castContext.sessionManager.currentCastSession?.let { castTo(it) }
    }

    fun leave() = exit()

    /** Switches the player back to its content; the session goes on. */
    fun exit() {
        // Returns at once when nothing is cast. This makes a second exit, from a session end after
        // a media error, do nothing.
        val receiver = receiver ?: return
        // Cleared before the switch back, so isCasting is false and castTo may cast again.
        this.receiver = null
        // Errors of the old load must no longer reach this integration.
        receiver.client.unregisterCallback(mediaErrors)
        castController?.switchToContent(receiver.description, null)
    }

    fun stop() {
        // True also stops the media on the receiver. The session's end then runs exit through the
        // listener.
        castContext.sessionManager.endCurrentSession(true)
    }

    fun destroy() {
        castContext.removeCastStateListener(castStateListener)
        castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        // Nothing is switched back to the content here. The controller is only dropped.
        receiver?.client?.unregisterCallback(mediaErrors)
        receiver = null
        castController = null
    }

    private fun castTo(session: CastSession) {
        val controller = castController ?: return
        val source = controller.source ?: return
        // One receiver at a time: a second session or join while casting does nothing. In this
        // case and the two returns above it, the request stays open.
        if (receiver != null) return
        sessionRequested = false
        error = null
        val receiver = ReceiverPlayer(source, session.remoteMediaClient, !controller.isPaused, controller.currentTime)
        this.receiver = receiver
        // Registered before the load, so a refused load reaches the callback.
        receiver.client.registerCallback(mediaErrors)
        controller.switchToChromecastPlayer(receiver, null)
        receiver.load()
    }

    /**
     * NOT_CONNECTED means devices are there but none is connected, so it maps to AVAILABLE. No
     * devices, or any other state, maps to UNAVAILABLE.
     */
    private fun playerCastState(castState: Int) = when (castState) {
        CastState.CONNECTED -> PlayerCastState.CONNECTED
        CastState.CONNECTING -> PlayerCastState.CONNECTING
        CastState.NOT_CONNECTED -> PlayerCastState.AVAILABLE
        else -> PlayerCastState.UNAVAILABLE
    }

    /**
     * The player while casting [description]: an [EmptyContentPlayer] whose source, play, pause and seek go to the
     * receiver through [client] too, and whose time is the receiver's once it has the media ([time] until then).
     */
    private class ReceiverPlayer(var description: SourceDescription?, val client: RemoteMediaClient, playing: Boolean, var time: Double) :
        ForwardingContentPlayer(EmptyContentPlayer()) {

        init {
            // The empty player follows the local play state. Its isPaused then gives load its
            // autoplay flag.
            if (playing) player.play()
        }

        override fun play() {
            // The receiver first, then the local player, so isPaused matches what was sent.
            client.play()
            super.play()
        }

        override fun pause() {
            client.pause()
            super.pause()
        }

        override fun setCurrentTime(timeSeconds: Double) {
            // Seconds to milliseconds, with the fraction dropped: 12.5 s becomes 12500.
            client.seek((timeSeconds * 1000).toLong())
            super.setCurrentTime(timeSeconds)
        }

        /**
         * Until the receiver has media info, this is the time its load starts from. After that it
         * is the receiver's position in ms turned into seconds.
         */
        override fun getCurrentTime(): Double = if (client.mediaInfo == null) time else client.approximateStreamPosition / 1000.0

        override fun getSource(): SourceDescription? = description

        // a new source is loaded paused at its start, as the content players do
        override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
            this.description = description
            // A new source starts at 0, not at the old position.
            time = 0.0
            super.setSource(description, config, callback)
            // The receiver loads only after the local player has taken the source.
            load()
        }

        fun load() {
            // Only the first source of the description is sent. With no description or no source,
            // nothing is loaded.
            val typedSource = description?.sources?.firstOrNull() ?: return
            // Autoplay follows the local paused state. The start time is sent in ms: 90.25 s
            // becomes 90250.
            client.load(MediaLoadRequestData.Builder()
                .setMediaInfo(MediaInfo.Builder(typedSource.src).setContentType(typedSource.type?.mimeType).build())
                .setAutoplay(!isPaused)
                .setCurrentTime((time * 1000).toLong())
                .build())
        }
    }
}
