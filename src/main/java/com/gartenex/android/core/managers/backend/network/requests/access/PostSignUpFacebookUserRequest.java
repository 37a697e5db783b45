/*
 * POST to /User/SignupFacebookUser that sends the SingUpFacebookUser data as JSON with user and
 * device tokens declared. Its Void type means a successful response carries no value.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.SingUpFacebookUser;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

/**
 * POST {api}/User/SignupFacebookUser
 * <p>
 * Signs up a Facebook user
 * <p>
 * Returns Void
 */
public class PostSignUpFacebookUserRequest extends AbstractAPIRequest<Void> {

    private SingUpFacebookUser mUserInfo;

    public PostSignUpFacebookUserRequest(SingUpFacebookUser userInfo, IResponseListener<Void> listener) {
        super(listener);
        mUserInfo = userInfo;
    }

    @Override
    public byte[] getBody() {
         // Serialized again on each getBody() call, and a failure comes out as an
         // IllegalStateException.
         return toJSON(mUserInfo);
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/SignupFacebookUser";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getBodyContentType() {
        // This fixes only the request body's type. The response's Content-Type is checked on its
        // own in the base class parser.
        return "application/json";
    }

}
