/*
 * Builds the POST request that starts a trial subscription for one product. The request carries
 * the product id as its single form parameter and asks for both the user and the device token. It
 * runs at high priority, and the answer is parsed into SessionResults for the listener given to
 * the constructor.
 */
package com.gartenex.android.core.managers.backend.network.requests.sessiondata;

import com.android.volley.AuthFailureError;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.service.model.SessionResults;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * POST {api}/User/StartTrialSubscription
 * <p>
 * productId String The google play product id of the trial
 * <p>
 * Returns SessionResults
 */
public class PostStartTrialSubscriptionRequest extends AbstractAPIRequest<SessionResults> {

    private String mProductId;

    public PostStartTrialSubscriptionRequest(String productId, IResponseListener<SessionResults> listener) {
        super(listener);
        mProductId = productId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The key must match the name the server reads; the value is passed on exactly as the
        // constructor received it.
        params.put("productId", mProductId);

        return params;
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        // Both token kinds are requested together, so the request is meant for a logged-in user on
        // a registered device.
        return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        // HIGH lets the Volley queue hand this request out before waiting requests of normal or
        // low priority.
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/StartTrialSubscription";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
