/*
 * A single callback that receives an ErrorObject wrapping a reported exception.
 */
package com.gartenex.android.core.error;

public interface ErrorHandler {
    public abstract void handleError(ErrorObject object);
}
