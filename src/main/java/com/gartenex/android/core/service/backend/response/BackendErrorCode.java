/*
 * Client-side error codes with negative numeric values, looked up by number.
 */
package com.gartenex.android.core.service.backend.response;

public enum BackendErrorCode {

    UNKNOWN(-1),

    NO_NETWORK_CONNECTION(-2);

    private final int mValue;

    BackendErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear search over values(); any unmatched number maps to UNKNOWN, so findByValue(-2) gives
     * NO_NETWORK_CONNECTION while findByValue(5) gives UNKNOWN.
     */
    public static BackendErrorCode findByValue(int value) {
        for (BackendErrorCode code : values()) {
            if (code.getValue() == value) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
