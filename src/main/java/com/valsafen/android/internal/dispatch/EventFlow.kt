package com.valsafen.android.internal.dispatch

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

private const val TAG = "EventDispatcher"

/**
 * Convert an [EventDispatcher] into a [kotlinx.coroutines.flow.Flow] of the events of the provided [EventType]s.
 *
 * A single listener is added to the dispatcher for every event type when the flow is collected,
 * and it is removed again when the flow collection ends.
 *
 * The events are sent to the flow in addition to the other receivers of the dispatcher.
 * Any flow operator that drops a value (eg. [drop][kotlinx.coroutines.flow.drop]) will not drop
 * this event from the dispatcher, and the dispatcher still sends the event to its other receivers.
 *
 * @param eventTypes list of [EventTypes][EventType] to listen for when collecting data.
 */
fun <E : Event<*>> EventDispatcher<in E>.asFlow(eventTypes: List<EventType<out E>>): Flow<E> =
    callbackFlow {

        // One listener instance serves every event type, so awaitClose can remove exactly the
        // references that were added.
        val handleEvent = EventListener<E> { event: E ->
            sendEventToChannel(this, event)
        }

        // With an empty list no listener is added; the flow then emits nothing, and nextEvent or
        // nextEventIf suspend until cancelled.
        eventTypes.forEach {
            addEventListener(it, handleEvent)
        }

        // The producer stays open until the collector stops, for example when first() has its
        // value. The listeners are removed here, so the dispatcher keeps no reference once
        // collection ends.
        awaitClose {
            eventTypes.forEach {
                removeEventListener(it, handleEvent)
            }
        }
    }

/**
 * Convert an [EventDispatcher] into a [kotlinx.coroutines.flow.Flow] of the events of the
 * provided [EventType]s.
 *
 * @param eventType zero or more [EventType] to listen for when collecting data.
 */
@Suppress("UNCHECKED_CAST")
fun <E : Event<*>> EventDispatcher<in E>.asFlow(vararg eventType: EventType<E>) =
    asFlow(eventType.toList() as List<EventType<E>>)

/**
 * This suspends until the next event that is described by the provided types.
 *
 * This function suspends and will create a listener on the event dispatcher on the fly.
 * The listener is removed again after the event has been received for the first time.
 *
 * @param types The event types to listen to
 *
 * @return the next event
 */
suspend fun <E : Event<*>> EventDispatcher<in E>.nextEvent(types: Array<EventType<E>>): E =
    asFlow(*types).first()

/**
 * This suspends until a specific event is received that is described by the provided types and applies to the filter predicate.
 *
 * This function suspends and will create a listener on the event dispatcher on the fly.
 * The listener is removed again after the first matching event has been received.
 *
 * @param types The event types to listen to
 * @param predicate The filter that decides which event to return.
 *
 * @return the next event
 */
suspend fun <E : Event<*>> EventDispatcher<in E>.nextEventIf(types: Array<EventType<E>>, predicate: (event: E) -> Boolean): E =
    asFlow(*types).first { predicate(it) }

private fun <E : Event<*>> sendEventToChannel(scope: ProducerScope<E>, event: E) {
    // When the channel buffer is full, this blocks the dispatching thread until the collector
    // takes an element. It fails once the channel is closed.
    val result = scope.trySendBlocking(event)
    if (result.isFailure) {
        // A failed send drops the event.
        result.exceptionOrNull()
    }
}
