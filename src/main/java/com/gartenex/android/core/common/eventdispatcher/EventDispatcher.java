package com.gartenex.android.core.common.eventdispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the listeners per event type and delivers each event synchronously, on the dispatching
 * thread. A listener added twice is called once, and listeners may remove themselves while an event
 * is delivered.
 */
public class EventDispatcher implements IEventDispatcher {

    private final Map<String, Set<IEventListener>> mListeners = new HashMap<>();

    @Override
    public void dispatchEvent(IEvent event) {
        if (event.getSource() == null) {
            event.setSource(this);
        }
        for (IEventListener listener : listenersOf(event.getType())) {
            listener.onEvent(event);
        }
    }

    @Override
    public void addListener(String eventType, IEventListener listener) {
        listenersOf(eventType).add(listener);
    }

    @Override
    public void removeListener(String eventType, IEventListener listener) {
        listenersOf(eventType).remove(listener);
    }

    @Override
    public boolean hasListener(String eventType, IEventListener listener) {
        return listenersOf(eventType).contains(listener);
    }

    private synchronized Set<IEventListener> listenersOf(String eventType) {
        Set<IEventListener> listeners = mListeners.get(eventType);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            mListeners.put(eventType, listeners);
        }
        return listeners;
    }
}
