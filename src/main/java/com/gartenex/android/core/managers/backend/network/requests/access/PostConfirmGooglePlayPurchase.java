/*
 * POST to /User/ConfirmGooglePlayPurchase that sends the PurchaseData as JSON with user and device
 * tokens declared. With Void as the type argument, a success normally carries the null that the
 * base class returns for a 204 or a response without Content-Type.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

/**
 * POST {api}/User/ConfirmGooglePlayPurchase
 * <p>
 * Sends the purchase data of a Google Play purchase to the backend
 * <p>
 * Returns Void
 */
public class PostConfirmGooglePlayPurchase extends AbstractAPIRequest<Void> {

    private PurchaseData mPurchaseData;

    public PostConfirmGooglePlayPurchase(PurchaseData purchaseData, IResponseListener<Void> listener) {
        super(listener);
        mPurchaseData = purchaseData;
    }

    @Override
    public byte[] getBody() {
         // Serialized again on each call, so the body shows the purchase data as it is at send
         // time.
         return toJSON(mPurchaseData);
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        // Needs both a user and a device token, unlike the Facebook and create-user requests,
        // which list only the device token.
        return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getPath() {
        return "/User/ConfirmGooglePlayPurchase";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
