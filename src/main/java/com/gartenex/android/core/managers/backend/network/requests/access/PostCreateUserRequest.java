/*
 * POST to /User/CreateUser with no body, authenticated by device token alone. Its JSON response is
 * parsed into a UserAuthenticationToken through the base class's reflective type lookup.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.UserAuthenticationToken;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

/**
 * POST {api}/User/CreateUser
 * <p>
 * Creates a new user and returns a user auth token
 * <p>
 * Returns UserAuthenticationToken
 */
public class PostCreateUserRequest extends AbstractAPIRequest<UserAuthenticationToken> {

    /**
     * Only the listener is needed, and the request sends no body because neither getBody() nor
     * getParams() is overridden.
     */
    public PostCreateUserRequest(IResponseListener<UserAuthenticationToken> listener) {
        super(listener);
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/CreateUser";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
