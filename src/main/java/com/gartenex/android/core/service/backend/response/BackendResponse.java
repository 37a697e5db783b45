/*
 * Common base for backend replies, read by Jackson from a JSON object whose status field carries a
 * success flag, a numeric server error code and a message. The outer accessors let callers query a
 * reply with no status without a null check, falling back to false, -1, UNKNOWN or null. The
 * client-side BackendErrorCode inside Status is not read from JSON and stays null until
 * setErrorCode is called.
 */
package com.gartenex.android.core.service.backend.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendResponse {

    @JsonProperty("status")
    private Status mStatus;

    public BackendResponse() {
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * False both when the status is absent and when it reports failure.
     */
    public boolean isSuccess() {
        return mStatus != null && mStatus.isSuccess();
    }

    public int getServerErrorCode() {
        return mStatus != null ? mStatus.getServerErrorCode() : -1;
    }

    /**
     * UNKNOWN only when the status is missing; with a status present this returns whatever
     * setErrorCode stored, which is null for a freshly parsed reply.
     */
    public BackendErrorCode getErrorCode() {
        return mStatus != null ? mStatus.getErrorCode() : BackendErrorCode.UNKNOWN;
    }

    public String getMessage() {
        return mStatus != null ? mStatus.getMessage() : null;
    }

    @Override
    public String toString() {
        return "BackendResponse{" +
                "mStatus=" + mStatus +
                '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Status {

        @JsonProperty("success")
        private boolean mSuccess;

        /**
         * Defaults to -1, the same value the outer getServerErrorCode returns when no status
         * exists, so a status without an errorCode key reads the same way.
         */
        @JsonProperty("errorCode")
        private int mServerErrorCode = -1;

        /**
         * Excluded from JSON binding; filled only through setErrorCode.
         */
        @JsonIgnore
        private BackendErrorCode mErrorCode;

        @JsonProperty("message")
        private String mMessage;

        public Status() {
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public void setSuccess(boolean success) {
            mSuccess = success;
        }

        public int getServerErrorCode() {
            return mServerErrorCode;
        }

        public void setServerErrorCode(int serverErrorCode) {
            mServerErrorCode = serverErrorCode;
        }

        public BackendErrorCode getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(BackendErrorCode errorCode) {
            mErrorCode = errorCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        @Override
        public String toString() {
            return "{" +
                    "mSuccess=" + mSuccess +
                    ", mServerErrorCode=" + mServerErrorCode +
                    ", mErrorCode=" + mErrorCode +
                    ", mMessage='" + mMessage + '\'' +
                    '}';
        }
    }
}
