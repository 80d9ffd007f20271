package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.videotrack.VideoTrackList

/**
 * What the player's parts outside its content-player stack (THEOlive) use of the player: its configuration, network,
 * state, video tracks and events; [dispatchEvent] hands an event to the player's listeners.
 */
interface PlayerHost : Player {
    val config: ValsaFenConfig
    val network: InterceptableNetwork
    val isPaused: Boolean
    val buffered: TimeRanges
    val latencyManager: LatencyManager
    val videoTracks: VideoTrackList
    fun dispatchEvent(event: PlayerEvent<*>)
}
