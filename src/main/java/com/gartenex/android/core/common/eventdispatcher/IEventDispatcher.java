/*
 * Contract for sending events to listeners registered per event type string, with adding, removing
 * and membership checks.
 */
package com.gartenex.android.core.common.eventdispatcher;

public interface IEventDispatcher {

    void dispatchEvent(IEvent event);

    void addListener(String eventType, IEventListener listener);

    void removeListener(String eventType, IEventListener listener);

    boolean hasListener(String eventType, IEventListener listener);

}
