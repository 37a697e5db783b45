/*
 * Wraps an Exception so it can be passed to ErrorHandler implementations; the setter can replace
 * it later.
 */
package com.gartenex.android.core.error;

public class ErrorObject {

    private Exception mException;

    public ErrorObject(Exception exception) {
        this.mException = exception;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception mException) {
        this.mException = mException;
    }

}
