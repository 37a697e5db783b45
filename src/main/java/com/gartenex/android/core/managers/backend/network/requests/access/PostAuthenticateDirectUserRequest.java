/*
 * POST to /User/AuthenticateDirectUser with no body and no query parameters. It declares basic and
 * device-token authentication and expects a UserAuthenticationToken parsed from the JSON response.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.UserAuthenticationToken;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

/**
 * POST {api}/User/AuthenticateDirectUser
 * <p>
 * Authenticates a direct user and returns an auth token
 */
public class PostAuthenticateDirectUserRequest extends AbstractAPIRequest<UserAuthenticationToken> {

    public PostAuthenticateDirectUserRequest(IResponseListener<UserAuthenticationToken> listener) {
        super(listener);
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.BASIC, AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        // HIGH puts it after IMMEDIATE requests such as device authentication but ahead of
        // normal-priority ones.
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/AuthenticateDirectUser";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
