/*
 * Event carrying the outcome of a session data delivery, together with the delivered data, under
 * the DELIVERY_RESULT type key.
 */
package com.gartenex.android.core.managers.sessiondata;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;
import com.gartenex.android.core.managers.psy.parser.PsyData;

public class SessionDataDeliveryEvent extends AbstractEvent {
    /**
     * Identifier passed to the base event, built from this class's fully qualified name plus a
     * fixed suffix.
     */
    public static final String DELIVERY_RESULT = SessionDataDeliveryEvent.class.getName() + ":session.data.delivery.result";
    public static enum DeliveryResult {
        SUCCESSFUL_FRESH,
        SUCCESSFUL_CACHE,
        FAILED
    }

    /**
     * Both fields are set once in the constructor and never change.
     */
    private final DeliveryResult mDeliveryResult;
    private final PsyData mSessionData;

    public SessionDataDeliveryEvent(DeliveryResult deliveryResult, PsyData sessionData) {
        super(DELIVERY_RESULT);
        mDeliveryResult = deliveryResult;
        mSessionData = sessionData;
    }

    public DeliveryResult getDeliveryResult() {
        return mDeliveryResult;
    }

    public PsyData getSessionData() {
        return mSessionData;
    }
}
