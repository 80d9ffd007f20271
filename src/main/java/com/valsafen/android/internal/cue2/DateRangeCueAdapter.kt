/*
 * Presents a native date-range cue as a DateRangeCueImpl, converting its values once during
 * construction. Epoch-millisecond dates become Date objects, Base64 SCTE-35 strings become byte
 * arrays, and custom attributes are parsed from JSON. The adapter registers itself as the bridge's
 * listener, so bridge events drive enter, exit and update. Time setters write through to the
 * bridge.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.DateRangeCueImpl

internal class DateRangeCueAdapter constructor(private val textTrackCueBridge: DateRangeCueBridge)
    : DateRangeCueImpl(
    textTrackCueBridge.id,
    textTrackCueBridge.uid,
    textTrackCueBridge.startTime,
    textTrackCueBridge.endTime,
    textTrackCueBridge.attributeClass,
    checkNotNull(textTrackCueBridge.startDate.toDate()),
    textTrackCueBridge.endDate.toDate(),
    textTrackCueBridge.duration,
    textTrackCueBridge.plannedDuration,
    textTrackCueBridge.isEndOnNext,
    textTrackCueBridge.scte35Cmd.decodeBase64(),
    textTrackCueBridge.scte35Out.decodeBase64(),
    textTrackCueBridge.scte35In.decodeBase64(),
    textTrackCueBridge.parseCustomAttributes()), TextTrackCueBridge.EventsListener{

    init {
        // Runs after the superclass is built, so events only arrive on a fully constructed cue.
        textTrackCueBridge.setEventsListener(this)
    }

    override fun onEnterEvent(textTrackCue: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(textTrackCue: TextTrackCueBridge) {
        exit()
    }

    override fun onUpdateEvent(textTrackCue: TextTrackCueBridge) {
        // Values are read again from the stored bridge rather than from the callback argument, and
        // the start date must again be non-null.
        update(textTrackCueBridge.startTime,
            textTrackCueBridge.endTime,
            checkNotNull(textTrackCueBridge.startDate.toDate()),
            textTrackCueBridge.endDate.toDate(),
            textTrackCueBridge.duration,
            textTrackCueBridge.plannedDuration
            )
    }

    override var startTime: Double
        get() = super.startTime
        set(startTime) {
            // The local value changes first, then the bridge gets the same value, so both sides
            // agree.
            super.startTime = startTime
            textTrackCueBridge.setStartTime(startTime)
        }
    override var endTime: Double
        get() = super.endTime
        set(endTime) {
            super.endTime = endTime
            textTrackCueBridge.setEndTime(endTime)
        }
}
