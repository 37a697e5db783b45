package com.gartenex.android.core.managers.backend.network.requests;

import com.android.volley.Response;

/**
 * special response listener that allows to indicate the processing order to errors
 * @param <T> response type
 */
public interface IResponseListener<T> extends Response.ErrorListener {

    /**
     * Tells the error processing whether this listener runs before or after the other error
     * handling.
     */
    public static enum ProcessingOrder {
        FIRST,
        LAST;
    }

    /**
     * The response may be null when the server sent no Content-Type or status 204.
     */
    public void onSuccessResponse(T response);

    /**
     * custom error listeners (subclasses of {@link AbstractResponseListener} for example) can indicate that they already handled the error.
     * @return true if this error has been handled by a custom error listener and doesn't need further error interpreting
     */
    public boolean wasErrorHandled();

    /**
     * indicate if this error listener wants to go first or last in the error processing.
     * @return the processing order of this listener
     */
    public ProcessingOrder getErrorProcessingOrder();

}
