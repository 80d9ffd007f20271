/*
 * Common base that limits BaseEvent to TheoLiveEvent subtypes, forwarding the event type and date
 * unchanged.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

internal abstract class BaseTheoLiveEvent<E : TheoLiveEvent<E>>(type: EventType<E>, date: Date) :
  BaseEvent<E>(type, date)
