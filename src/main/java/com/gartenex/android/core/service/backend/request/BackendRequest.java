/*
 * Immutable description of a backend call: the relative URI to hit and the class its response body
 * maps to, with subclasses fixing both in their constructors.
 */
package com.gartenex.android.core.service.backend.request;

import android.text.TextUtils;

public class BackendRequest<T> {

    private final String mUri;

    private final Class<T> mResponseType;

    /**
     * Protected, so only subclasses build requests; a null or empty uri, then a null responseType,
     * fails at once with IllegalArgumentException.
     */
    protected BackendRequest(String uri, Class<T> responseType) {
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("uri parameter is mandatory and can't be empty");
        }
        mUri = uri;

        if (responseType == null) {
            throw new IllegalArgumentException("responseType parameter is mandatory and can't be null");
        }
        mResponseType = responseType;
    }

    public String getUri() {
        return mUri;
    }

    public Class<T> getResponseType() {
        return mResponseType;
    }
}
