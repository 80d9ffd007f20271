/*
 * Base for text-track cues that carries id, uid, timing and content and sends lifecycle events
 * through the inherited dispatcher. Enter, exit and update each build an event stamped with the
 * current time and the cue itself, then dispatch it synchronously, so listeners finish before the
 * call returns.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.cueevent.CueEnterEvent
import com.valsafen.android.internal.cueevent.CueExitEvent
import com.valsafen.android.internal.cueevent.CueUpdateEvent
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import java.util.Date
import org.json.JSONObject

open class TextTrackCueBase(
    override val id: String,
    override val uid: Long,
    override var startTime: Double,
    override var endTime: Double,
    override val content: JSONObject?
) : EventDispatcherImpl<TextTrackCueEvent<*>>(), TextTrackCue {

    fun enter() {
        dispatchEventSync(CueEnterEvent(TextTrackCueEventTypes.ENTER, Date(), this))
    }

    fun exit() {
        dispatchEventSync(CueExitEvent(TextTrackCueEventTypes.EXIT, Date(), this))
    }

    /**
     * Fires unconditionally; DateRangeCueImpl calls it only after a field changed.
     */
    fun update() {
        dispatchEventSync(CueUpdateEvent(TextTrackCueEventTypes.UPDATE, Date(), this))
    }
}
