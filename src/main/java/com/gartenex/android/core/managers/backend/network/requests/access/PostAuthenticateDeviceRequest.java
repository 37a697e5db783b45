/*
 * Unauthenticated POST to /Device/AuthenticateDevice that sends the given device info as a JSON
 * body and expects a DeviceAuthenticationToken back. Before serialization, the constructor sets
 * the parse id and both referrer values on the DeviceInfo it was given.
 */
package com.gartenex.android.core.managers.backend.network.requests.access;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.DeviceAuthenticationToken;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.device.model.DeviceInfo;

import java.util.EnumSet;

/**
 * Authenticate Device
 * <p/>
 * POST {api}/Device/AuthenticateDevice
 */
public class PostAuthenticateDeviceRequest extends AbstractAPIRequest<DeviceAuthenticationToken> {


    private DeviceInfo mDeviceInfo;

    public PostAuthenticateDeviceRequest(DeviceInfo deviceInfo, String deviceParseId, String referrer, String afReferrer, IResponseListener<DeviceAuthenticationToken> listener) {
        super(listener);
        mDeviceInfo = deviceInfo;
        // These values are set on the caller's own object, because no copy is made here.
        mDeviceInfo.setParseId(deviceParseId);
        mDeviceInfo.setReferrer(referrer);
        mDeviceInfo.setAF_Referrer(afReferrer);
    }

    @Override
    public byte[] getBody() {
        // The body is serialized on each getBody() call, so changes made to the DeviceInfo after
        // construction still reach it.
        return toJSON(mDeviceInfo);
    }

    @Override
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.NONE);
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE is Volley's highest priority, so this request is dispatched ahead of the
        // HIGH-priority user requests in the same queue.
        return Priority.IMMEDIATE;
    }

    @Override
    protected String getPath() {
        return "/Device/AuthenticateDevice";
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
