/*
 * Holds an event's fixed type string and a replaceable source object, giving a plain
 * implementation of the event contract; the source may start null and be set later.
 */
package com.gartenex.android.core.common.eventdispatcher;

public class AbstractEvent implements IEvent {

    private final String mEventType;
    private Object mSource;

    public AbstractEvent(String eventType, Object source) {
        mEventType = eventType;
        mSource = source;
    }

    public AbstractEvent(String eventType) {
        mEventType = eventType;
        mSource = null;
    }

    @Override
    public String getType() {
        return mEventType;
    }

    @Override
    public Object getSource() {
        return mSource;
    }

    @Override
    public void setSource(Object source) {
        mSource = source;
    }

}
