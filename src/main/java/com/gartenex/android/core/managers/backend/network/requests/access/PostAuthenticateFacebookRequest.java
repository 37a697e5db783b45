/*
 * POST to /User/AuthenticateFacebook whose JSON body is the serialized FacebookCredentials. It is
 * authenticated by device token alone and reads a UserAuthenticationToken from the response. The
 * credentials are stored as given and serialized again on each getBody() call.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.FacebookCredentials;
import com.gartenex.android.core.managers.backend.model.UserAuthenticationToken;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

/**
 * POST {api}/User/AuthenticateFacebook
 * <p>
 * Authenticates a user with Facebook credentials and returns an auth token
 */
public class PostAuthenticateFacebookRequest extends AbstractAPIRequest<UserAuthenticationToken> {

    private FacebookCredentials mFacebookCredentials;

    public PostAuthenticateFacebookRequest(FacebookCredentials credentials, IResponseListener<UserAuthenticationToken> listener) {
        super(listener);
        mFacebookCredentials = credentials;
    }

    @Override
    public byte[] getBody() {
         // A serialization failure comes out as an IllegalStateException from toJSON.
         return toJSON(mFacebookCredentials);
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
        return "/User/AuthenticateFacebook";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getBodyContentType() {
        // This sets only the request body's type, while the Accept header still comes from the
        // base class.
        return "application/json";
    }

}
