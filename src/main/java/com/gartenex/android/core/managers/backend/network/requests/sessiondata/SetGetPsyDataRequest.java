/*
 * Uploads session results to /Psy/SetPsyData as a JSON POST and expects a SessionResults object
 * back, so the same type goes out and comes in. It uses the user and device tokens at high
 * priority.
 */
package com.gartenex.android.core.managers.backend.network.requests.sessiondata;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.service.model.SessionResults;

import java.util.EnumSet;

public class SetGetPsyDataRequest extends AbstractAPIRequest<SessionResults> {

    private SessionResults mSessionResults;

	public SetGetPsyDataRequest(SessionResults sessionResults, IResponseListener<SessionResults> aListener) {
		super(aListener);
        mSessionResults = sessionResults;
	}

	@Override
	public byte[] getBody() {
		// The body is the entire SessionResults object given to the constructor, serialized when
		// Volley asks for the body.
		return toJSON(mSessionResults);
	}

    @Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/Psy/SetPsyData";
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
