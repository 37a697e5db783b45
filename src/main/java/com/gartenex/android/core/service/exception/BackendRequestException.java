/*
 * Unchecked exception for failed backend requests that keeps a numeric error code alongside the
 * message and cause.
 */
package com.gartenex.android.core.service.exception;

public class BackendRequestException extends RuntimeException {

    private final int mErrorCode;

    public BackendRequestException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
