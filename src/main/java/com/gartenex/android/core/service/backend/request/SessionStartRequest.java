/*
 * Request that starts a session: it targets the start.action URI and its reply is read as a
 * SessionResponse.
 */
package com.gartenex.android.core.service.backend.request;

import com.gartenex.android.core.service.backend.response.SessionResponse;

public class SessionStartRequest extends BackendRequest<SessionResponse> {

    public static final String REQUEST_URI = "start.action";

    public SessionStartRequest() {
        super(REQUEST_URI, SessionResponse.class);
    }
}
