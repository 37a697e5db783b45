/*
 * Sends session results to /Psy/SetVTestData as JSON and gets a VisionState back.
 * SetGetPsyDataRequest posts the same type to a different path and receives SessionResults
 * instead. Both tokens are required, and the request is high priority.
 */
package com.gartenex.android.core.managers.backend.network.requests.sessiondata;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.VisionState.VisionState;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.service.model.SessionResults;

import java.util.EnumSet;

public class SetVTestDataRequest extends AbstractAPIRequest<VisionState> {

    private SessionResults mSessionResults;

	/**
	 * The listener is typed to VisionState, matching the class's type parameter, not to the
	 * SessionResults being sent.
	 */
	public SetVTestDataRequest(SessionResults sessionResults, IResponseListener<VisionState> aListener) {
		super(aListener);
        mSessionResults = sessionResults;
	}

	@Override
	public byte[] getBody() {
		return toJSON(mSessionResults);
	}

    @Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/Psy/SetVTestData";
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
