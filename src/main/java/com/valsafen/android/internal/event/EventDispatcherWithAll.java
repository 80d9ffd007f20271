package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.EventListener;

/**
 * An event dispatcher that also has listeners for all of its events, and dispatches them.
 */
public interface EventDispatcherWithAll<E extends Event> extends EventDispatcher<E> {
    void addAllEventListener(EventListener<? super E> listener);

    void removeAllEventListener(EventListener<? super E> listener);

    void dispatchEvent(E event);
}
