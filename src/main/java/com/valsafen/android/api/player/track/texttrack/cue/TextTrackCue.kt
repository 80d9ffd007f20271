package com.valsafen.android.api.player.track.texttrack.cue

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import org.json.JSONObject

/**
 * A cue of a text track: its content and the times (in seconds) between which it is active.
 */
interface TextTrackCue : EventDispatcher<TextTrackCueEvent<*>> {
    val id: String
    val uid: Long
    var startTime: Double
    var endTime: Double
    val content: JSONObject?
}
