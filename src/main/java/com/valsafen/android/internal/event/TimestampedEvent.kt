package com.valsafen.android.internal.event

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

/**
 * An event that carries only its type and date: a quality's UPDATE.
 */
class TimestampedEvent(type: EventType<TimestampedEvent>, date: Date) :
    BaseEvent<TimestampedEvent>(type, date), QualityEvent<TimestampedEvent>
