/*
 * Sits between a Volley request and the caller's listener, passing success and errors on to that
 * listener and also dispatching a RequestFinishedEvent that describes the outcome. For errors, the
 * listener's processing order decides whether it runs before or after the delegate's own handling.
 * A listener that handles the error first suppresses the event.
 */
package com.gartenex.android.core.managers.backend;

import com.android.volley.VolleyError;
import com.gartenex.android.core.common.eventdispatcher.IEventDispatcher;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.managers.backend.model.ErrorResponse;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.logger.GOLogger;

import java.io.IOException;

public class ResponseListenerDelegate<T> extends AbstractResponseListener<T> {

    private final IResponseListener<T> mListener;
    private final IEventDispatcher mEventDispatcher;
    private final GOLogger mLogger;

    /**
     * Each delegate holds its own serializer, used only to parse error bodies.
     */
    private JSON sJson = new JSON();

    public ResponseListenerDelegate(IEventDispatcher aEventDispatcher, GOLogger aLogger, IResponseListener<T> aListener) {
        mEventDispatcher = aEventDispatcher;
        mLogger = aLogger;
        mListener = aListener;
    }

    @Override
    protected boolean handleErrorResponse(VolleyError aVolleyError) {
        if (mListener == null) {
            return handleError(aVolleyError);
        } else {
            boolean isHandled = false;

            if (mListener.getErrorProcessingOrder().equals(IResponseListener.ProcessingOrder.FIRST)) {
                mListener.onErrorResponse(aVolleyError);
                isHandled = mListener.wasErrorHandled();
            }

            isHandled = isHandled || handleError(aVolleyError);

            if (!isHandled && mListener.getErrorProcessingOrder().equals(IResponseListener.ProcessingOrder.LAST)) {
                mListener.onErrorResponse(aVolleyError);
                isHandled = isHandled || mListener.wasErrorHandled();
            }

            return isHandled;
        }
    }

    private boolean handleError(VolleyError aVolleyError) {
        // A body that fails to parse leaves error null. For example, status 500 with an unreadable
        // body gives a FAILED event whose getError returns null.
        ErrorResponse error = null;

        if (aVolleyError.networkResponse != null && aVolleyError.networkResponse.data != null)
            try {
                error = sJson.deserialize(aVolleyError.networkResponse.data, ErrorResponse.class);
            } catch (IOException e) {
                mLogger.e("could not serialize error response", aVolleyError);
            }

        // A 401 is the only case reported as handled, so with LAST the caller's listener is
        // skipped.
        if (aVolleyError.networkResponse != null && 401 == aVolleyError.networkResponse.statusCode) {
            mEventDispatcher.dispatchEvent(new RequestFinishedEvent(RequestFinishedEvent.NOT_AUTHORIZED, error));
            return true;
        }

        if (aVolleyError.networkResponse == null) {
            mLogger.i("could not execute request, no network response", aVolleyError);
            mEventDispatcher.dispatchEvent(new RequestFinishedEvent(RequestFinishedEvent.FAILED, null));
            return false;
        }
        mLogger.e("could not execute request, error code: " + aVolleyError.networkResponse.statusCode + " body: " + (error != null ? error.toString() : "null"), aVolleyError);
        mEventDispatcher.dispatchEvent(new RequestFinishedEvent(RequestFinishedEvent.FAILED, error));
        return false;
    }

    @Override
    public void onSuccessResponse(T aParam) {
        // The caller's listener runs before the event is dispatched.
        if (mListener != null) {
            mListener.onSuccessResponse(aParam);
        }
        if (aParam != null)
            mLogger.i("Request for class: " + aParam.getClass() + " data returned");

        // The event is dispatched even for a null payload, so getPayload can return null.
        mEventDispatcher.dispatchEvent(new RequestFinishedEvent(RequestFinishedEvent.SUCCESSFUL, aParam));
    }
}
