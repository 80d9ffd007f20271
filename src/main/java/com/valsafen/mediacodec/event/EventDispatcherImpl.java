/*
 * Keeps listeners per event type and hands each dispatched event to the listeners of its type, in
 * the order they were added. The map and the copy-on-write lists are concurrent, so listeners can
 * be added or removed on one thread while another dispatches, and a dispatch walks a snapshot of
 * the list.
 */
package com.valsafen.mediacodec.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcherImpl implements EventDispatcher {
    /**
     * Keys are compared by identity, since EventType does not override equals: a new EventType
     * with the same name gets a list of its own.
     */
    private final Map<EventType<?>, List<EventListener<?>>> listeners = new ConcurrentHashMap<>();

    @Override
    public <E extends Event> void addEventListener(EventType<E> type, EventListener<? super E> listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public <E extends Event> void removeEventListener(EventType<E> type, EventListener<? super E> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchEvent(Event event) {
        List<EventListener<?>> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener<?> listener : list) {
                ((EventListener<Event>) listener).handleEvent(event);
            }
        }
    }

    @Override
    public void dispatchEvent(EventType<EmptyEvent> type) {
        dispatchEvent(new EmptyEvent(type));
    }

    public void clearEventListeners() {
        listeners.clear();
    }
}
