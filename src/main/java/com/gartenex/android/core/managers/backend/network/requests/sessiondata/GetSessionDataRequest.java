/*
 * Fetches session results from /Psy/GetSessionData by POSTing the device description as JSON. Both
 * the user and device tokens are required, and the request is high priority. The reply is typed as
 * SessionResults.
 */
package com.gartenex.android.core.managers.backend.network.requests.sessiondata;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.service.model.SessionResults;

import java.util.EnumSet;

public class GetSessionDataRequest extends AbstractAPIRequest<SessionResults> {

    /**
     * The stored reference forms the whole request body. Whatever state it has when getBody runs
     * is what goes out.
     */
    private DeviceInfo mDeviceInfo;
    
	public GetSessionDataRequest(DeviceInfo currentDeviceInfo, IResponseListener<SessionResults> aListener) {
		super(aListener);
        mDeviceInfo = currentDeviceInfo;
	}

	@Override
	public byte[] getBody() {
		return toJSON(mDeviceInfo);
	}
	
	@Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/Psy/GetSessionData";
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
