/*
 * Callback contract invoked with each event delivered to a listener.
 */
package com.gartenex.android.core.common.eventdispatcher;

public interface IEventListener {

    void onEvent(IEvent event);

}
