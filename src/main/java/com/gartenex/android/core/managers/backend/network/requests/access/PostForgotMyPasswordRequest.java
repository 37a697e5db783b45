/*
 * Unauthenticated POST to /User/ForgotMyPassword that sends the given email under the Username key
 * as Volley form parameters and expects no content back.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.android.volley.AuthFailureError;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * POST {api}/User/ForgotMyPassword
 * <p>
 * Username String The email used as the username
 * <p>
 * Returns Void
 */
public class PostForgotMyPasswordRequest extends AbstractAPIRequest<Void> {

    private String mUserEmail;

    public PostForgotMyPasswordRequest(String email, IResponseListener<Void> listener) {
        super(listener);
        mUserEmail = email;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Username", mUserEmail);

        return params;
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.NONE);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/ForgotMyPassword";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
