/*
 * Presents a native text cue as a TextTrackCueBase, with its content parsed as JSON, or null when
 * it is not valid JSON. The adapter registers itself as the bridge's listener, so bridge enter,
 * exit and update events reach the cue. Setting the start or end time writes through to the
 * bridge. Updates coming from the bridge bypass that write-back.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.TextTrackCueBase

import org.json.JSONException
import org.json.JSONObject

internal class TextCueAdapter constructor(private val textTrackCueBridge: TextTrackCueBridge)
    : TextTrackCueBase(
    textTrackCueBridge.id,
    textTrackCueBridge.uid,
    textTrackCueBridge.startTime,
    textTrackCueBridge.endTime,
    textTrackCueBridge.parseContent()), TextTrackCueBridge.EventsListener{

    init {
        textTrackCueBridge.setEventsListener(this)
    }

    override fun onEnterEvent(textTrackCue: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(textTrackCue: TextTrackCueBridge) {
        exit()
    }

    override fun onUpdateEvent(textTrackCue: TextTrackCueBridge) {
        // Assigning through `super` skips this class's overriding setters, so times coming from
        // the bridge are not echoed back to it.
        super.startTime = textTrackCue.startTime
        super.endTime = textTrackCue.endTime
        // Called after both times are stored, so the update sees consistent values.
        update()
    }

    override var startTime: Double
        get() = super.startTime
        set(startTime) {
            // The base value is updated first, then the bridge gets the same value.
            super.startTime = startTime
            textTrackCueBridge.setStartTime(startTime)
        }
    override var endTime: Double
        get() = super.endTime
        set(endTime) {
            super.endTime = endTime
            textTrackCueBridge.setEndTime(endTime)
        }

    companion object {
        internal fun TextTrackCueBridge.parseContent(): JSONObject? {
            return try {
                // Malformed content gives null rather than an exception.
                JSONObject(this.content)
            } catch (exception: JSONException) {
                null
            }
        }
    }
}
