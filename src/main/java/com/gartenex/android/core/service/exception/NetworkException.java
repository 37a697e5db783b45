/*
 * Unchecked exception for network failures, offering four constructor shapes: none, message,
 * message with cause, and cause.
 */
package com.gartenex.android.core.service.exception;

public class NetworkException extends RuntimeException {

    public NetworkException() {
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }
}
