/*
 * Routes events to listeners registered either for one event type or for all events, each kept in
 * a copy-on-write list. dispatchEvent queues delivery on the main thread, while dispatchEventSync
 * delivers at once on the calling thread. Delivery calls the type's listeners before the all-event
 * listeners, each group in registration order.
 */
package com.valsafen.android.internal.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventDispatcherWithAll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcherImpl<E extends Event> implements EventDispatcherWithAll<E> {

    /**
     * A type's list is created on its first add and stays, possibly empty, after removals until
     * removeAllEventListeners clears the map.
     */
    private final Map<EventType<?>, List<EventListener<?>>> eventMap = new HashMap<>();

    private final List<EventListener<?>> allEventListeners = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper, so posted deliveries run on the main thread whichever thread
     * called dispatchEvent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        List<EventListener<?>> eventHandlers = eventMap.get(type);
        // Adding the same listener twice stores it twice, so it is then called twice per event.
        if (eventHandlers == null) {
            eventHandlers = new CopyOnWriteArrayList<>();
            eventMap.put(type, eventHandlers);
        }
        ((List<EventListener<? super T>>) (List) eventHandlers).add(listener);
    }


    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        List<EventListener<?>> eventHandlers = eventMap.get(type);
        if (eventHandlers != null) {
            ((List<EventListener<? super T>>) (List) eventHandlers).remove(listener);
        }
    }

    @Override
    public void addAllEventListener(EventListener<? super E> listener) {
        allEventListeners.add(listener);
    }

    @Override
    public void removeAllEventListener(EventListener<? super E> listener) {
        allEventListeners.remove(listener);
    }

    public void removeAllEventListeners() {
        eventMap.clear();
        allEventListeners.clear();
    }

    @Override
    public void dispatchEvent(E event) {
        handler.post(() -> dispatchEventSync(event));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchEventSync(E event) {
        // Copy-on-write lists iterate over a snapshot, so a listener that adds or removes
        // listeners while handling affects only later events.
        List<EventListener<?>> eventHandlers = eventMap.get(event.getType());
        if (eventHandlers != null) {
            for (EventListener<?> handler : eventHandlers) {
                ((EventListener<E>) handler).handleEvent(event);
            }
        }
        for (EventListener<?> handler : allEventListeners) {
            ((EventListener<E>) handler).handleEvent(event);
        }
    }

}
