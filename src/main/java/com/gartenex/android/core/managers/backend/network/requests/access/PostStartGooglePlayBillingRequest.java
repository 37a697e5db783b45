/*
 * POST to /User/StartGooglePlayBilling that sends the product id as a form parameter named
 * productId. It declares user and device tokens and reads a BillingHash from the JSON response.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.android.volley.AuthFailureError;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.BillingHash;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * POST {api}/User/StartGooglePlayBilling
 * <p>
 * productId String The google play product id
 * <p>
 * Returns BillingHash
 */
public class PostStartGooglePlayBillingRequest extends AbstractAPIRequest<BillingHash> {

    private String mProductId;

    public PostStartGooglePlayBillingRequest(String productId, IResponseListener<BillingHash> listener) {
        super(listener);
        mProductId =productId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("productId", mProductId);

        return params;
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        // HIGH priority is shared with the other user requests, so only IMMEDIATE device
        // authentication is dispatched before it.
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/StartGooglePlayBilling";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
