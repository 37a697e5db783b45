/*
 * Contract for an event: a type string plus a settable source.
 */
package com.gartenex.android.core.common.eventdispatcher;

public interface IEvent {

    String getType();

    Object getSource();

    void setSource(Object source);

}
