/*
 * Base listener that records what the subclass's error handler returns, so callers can ask
 * afterwards whether an error was handled. It also asks to be processed last among error
 * listeners.
 */
package com.gartenex.android.core.managers.backend.network.requests;

import com.android.volley.VolleyError;

/**
 * listener that handles errors last
 */
public abstract class AbstractResponseListener<T> implements IResponseListener<T> {

    private boolean mHandled;

    protected abstract boolean handleErrorResponse(VolleyError error);

    @Override
    public final void onErrorResponse(VolleyError error) {
        mHandled = handleErrorResponse(error);
    }

    public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
        return IResponseListener.ProcessingOrder.LAST;
    }

    public boolean wasErrorHandled() {
        return mHandled;
    }

}
