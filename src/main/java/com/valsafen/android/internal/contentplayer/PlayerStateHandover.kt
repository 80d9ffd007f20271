/*
 * Hands playback state from one content player to another by announcing the difference as events.
 * capturePlayerState snapshots twelve values of a player into a PlayerState. applyPlayerState
 * later compares that snapshot with the live values of `to` and dispatches the events a listener
 * would have seen had the change happened on one player. Neither function changes either player,
 * so the snapshot has to be taken before the switch for the comparison to mean anything.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.event.CanPlayEvent
import com.valsafen.android.internal.event.CanPlayThroughEvent
import com.valsafen.android.internal.event.DurationChangeEventImpl
import com.valsafen.android.internal.event.EndedEventImpl
import com.valsafen.android.internal.event.ErrorEventImpl
import com.valsafen.android.internal.event.LoadedDataEvent
import com.valsafen.android.internal.event.LoadedMetadataEvent
import com.valsafen.android.internal.event.PauseEvent
import com.valsafen.android.internal.event.PlayEventImpl
import com.valsafen.android.internal.event.PlaybackRateChangeEvent
import com.valsafen.android.internal.event.ReadyStateChangeEvent
import com.valsafen.android.internal.event.ResizeEvent
import com.valsafen.android.internal.event.SeekedEventImpl
import com.valsafen.android.internal.event.SeekingEvent
import com.valsafen.android.internal.event.TimeUpdateEventImpl
import com.valsafen.android.internal.event.VolumeChangeEvent
import java.util.Date

/**
 * currentProgramDateTime is not captured, so applyPlayerState has no old value to compare against
 * and only passes the new one along in the time update.
 */
internal fun capturePlayerState(player: ContentPlayer): PlayerState {
    return PlayerState(
        player.currentTime,
        player.duration,
        player.isEnded,
        player.error,
        player.isMuted,
        player.isPaused,
        player.playbackRate,
        player.readyState,
        player.isSeeking,
        player.videoWidth,
        player.videoHeight,
        player.volume
    )
}

/**
 * Each event is stamped with the current wall-clock Date, and most also carry the new current
 * time.
 */
internal fun applyPlayerState(
    to: ContentPlayer,
    from: PlayerState,
    dispatcher: EventDispatcherWithAll<PlayerEvent<*>>
) {
    val currentTime: Double = from.currentTime
    val duration: Double = from.duration
    val ended: Boolean = from.isEnded
    val error: String? = from.error
    val muted: Boolean = from.isMuted
    val paused: Boolean = from.isPaused
    val playbackRate: Double = from.playbackRate
    val readyState: ReadyState = from.readyState
    val seeking: Boolean = from.isSeeking
    val videoWidth: Int = from.videoWidth
    val videoHeight: Int = from.videoHeight
    val volume: Double = from.volume

    // All new values are read before the first dispatch, so listeners reacting to an event cannot
    // change what later comparisons see.
    val newCurrentTime = to.currentTime
    val newDuration = to.duration
    val newEnded = to.isEnded
    val newError = to.error
    val newMuted = to.isMuted
    val newPaused = to.isPaused
    val newPlaybackRate = to.playbackRate
    val newReadyState: ReadyState = to.readyState
    val newSeeking = to.isSeeking
    val newVideoWidth = to.videoWidth
    val newVideoHeight = to.videoHeight
    val newVolume = to.volume
    val newCurrentProgramDateTime = to.currentProgramDateTime

    // Paused true after false gives pause. The only other difference, paused false after true,
    // gives play. No change gives neither.
    if (newPaused && !paused) {
        dispatcher.dispatchEvent(PauseEvent(Date(), newCurrentTime))
    } else if (newPaused != paused) {
        dispatcher.dispatchEvent(PlayEventImpl(Date(), newCurrentTime))
    }

    // This and the later readyState threshold checks ignore the old state. They fire for every
    // level the new player has reached, even when the old player had reached it too.
    if (newReadyState >= ReadyState.HAVE_METADATA) {
        dispatcher.dispatchEvent(
            LoadedMetadataEvent(
                PlayerEventTypes.LOADEDMETADATA,
                Date(),
                newCurrentTime
            )
        )
    }

    // NaN is excluded because NaN never equals anything. Old 120.0 with new NaN gives no event,
    // while old NaN with new 60.0 gives a durationchange carrying 60.0.
    if (newDuration != duration && !newDuration.isNaN()) {
        dispatcher.dispatchEvent(
            DurationChangeEventImpl(
                PlayerEventTypes.DURATIONCHANGE,
                Date(),
                newDuration
            )
        )
    }

    if (newVideoWidth != videoWidth || newVideoHeight != videoHeight) {
        dispatcher.dispatchEvent(
            ResizeEvent(Date(), newCurrentTime, newVideoWidth, newVideoHeight)
        )
    }

    if (newPlaybackRate != playbackRate) {
        dispatcher.dispatchEvent(
            PlaybackRateChangeEvent(Date(), newCurrentTime, newPlaybackRate)
        )
    }

    // Exact double comparison: 10.0 against 10.0000001 still fires a timeupdate.
    if (newCurrentTime != currentTime) {
        dispatcher.dispatchEvent(
            TimeUpdateEventImpl(Date(), newCurrentTime, newCurrentProgramDateTime)
        )
    }

    // Only the false-to-true change fires; a new player that is no longer ended announces nothing.
    if (newEnded && !ended) {
        dispatcher.dispatchEvent(EndedEventImpl(Date(), newCurrentTime))
    }

    if (newReadyState >= ReadyState.HAVE_CURRENT_DATA) {
        dispatcher.dispatchEvent(
            LoadedDataEvent(
                PlayerEventTypes.LOADEDDATA,
                Date(),
                newCurrentTime
            )
        )
    }

    // Seeking starting fires seeking, seeking stopping fires seeked, and an unchanged flag fires
    // neither.
    if (newSeeking && !seeking) {
        dispatcher.dispatchEvent(
            SeekingEvent(Date(), newCurrentTime)
        )
    } else if (newSeeking != seeking) {
        dispatcher.dispatchEvent(
            SeekedEventImpl(Date(), newCurrentTime)
        )
    }

    // A mute change alone also fires volumechange, though the event carries only the volume.
    if (newVolume != volume || newMuted != muted) {
        dispatcher.dispatchEvent(
            VolumeChangeEvent(Date(), newCurrentTime, newVolume)
        )
    }

    if (newReadyState >= ReadyState.HAVE_FUTURE_DATA) {
        dispatcher.dispatchEvent(
            CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), newCurrentTime)
        )
    }

    if (newReadyState >= ReadyState.HAVE_ENOUGH_DATA) {
        dispatcher.dispatchEvent(
            CanPlayThroughEvent(
                PlayerEventTypes.CANPLAYTHROUGH,
                Date(),
                newCurrentTime
            )
        )
    }

    if (newReadyState != readyState) {
        dispatcher.dispatchEvent(
            ReadyStateChangeEvent(Date(), newCurrentTime, newReadyState)
        )
    }

    // A cleared error (new value null) fires nothing. A new or different message is wrapped as
    // MEDIA_LOAD_ERROR, whatever caused it.
    if (newError != null && newError != error) {
        val exception: ValsaFenException = ValsaFenException(
            ErrorCode.MEDIA_LOAD_ERROR,
            newError
        )
        dispatcher.dispatchEvent(ErrorEventImpl(Date(), exception))
    }
}
