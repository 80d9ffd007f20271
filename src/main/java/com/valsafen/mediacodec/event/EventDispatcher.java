package com.valsafen.mediacodec.event;

/**
 * Delivers events to the listeners added for their type.
 */
public interface EventDispatcher {
    <E extends Event> void addEventListener(EventType<E> type, EventListener<? super E> listener);

    <E extends Event> void removeEventListener(EventType<E> type, EventListener<? super E> listener);

    void dispatchEvent(Event event);

    void dispatchEvent(EventType<EmptyEvent> type);
}
