/*
 * Event that carries the outcome of one backend request. Its type marks success, failure or a 401,
 * and one object holds either the response payload or the parsed error.
 */
package com.gartenex.android.core.managers.backend;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;
import com.gartenex.android.core.managers.backend.model.ErrorResponse;

public class RequestFinishedEvent extends AbstractEvent {

    /**
     * The class name prefix keeps these type strings distinct from other event types sent through
     * the same dispatcher.
     */
    public static final String NOT_AUTHORIZED = RequestFinishedEvent.class.getName() + ":not.authorized";
    public static final String FAILED = RequestFinishedEvent.class.getName() + ":failed";
    public static final String SUCCESSFUL = RequestFinishedEvent.class.getName() + ":successful";

    private final Object mObject;

    public RequestFinishedEvent(String aEventType, Object aObject) {
        super(aEventType);

        mObject = aObject;
    }

    /**
     * Unchecked cast to the type the caller expects; a wrong type fails with a ClassCastException
     * at the caller.
     */
    public <T> T getPayload() {
        if (!wasSuccessful())
            throw new IllegalStateException("request failed, no payload returned");

        return (T) mObject;
    }

    public ErrorResponse getError() {
        if (!hasFailed())
            throw new IllegalStateException("request successful, no error returned");

        return (ErrorResponse) mObject;
    }

    /**
     * Any type other than SUCCESSFUL counts as failed, NOT_AUTHORIZED included.
     */
    public boolean hasFailed() {
        return !SUCCESSFUL.equals(getType());
    }

    public boolean wasSuccessful() {
        return SUCCESSFUL.equals(getType());
    }

}
