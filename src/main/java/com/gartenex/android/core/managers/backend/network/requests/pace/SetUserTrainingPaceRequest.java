/*
 * Sends the user's chosen training pace to /User/ChangeTrainingPace as a JSON POST body. It uses
 * user-token authentication and high priority. No response payload is expected, because the result
 * type is Void.
 */
package com.gartenex.android.core.managers.backend.network.requests.pace;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.UserTrainingPace;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

public class SetUserTrainingPaceRequest extends AbstractAPIRequest<Void> {

	/**
	 * Created when the field is initialized so the constructor can set the pace ID on it at once;
	 * this class sets no other field on it.
	 */
	private UserTrainingPace mUserTrainingPace = new UserTrainingPace();
	
	public SetUserTrainingPaceRequest(int pacesId, IResponseListener<Void> listener) {
		super(listener);
		this.mUserTrainingPace.setPaceId(pacesId);
	}

	@Override
	public byte[] getBody() {
		// The body is serialized by the base class each time getBody is called.
		return toJSON(this.mUserTrainingPace);
	}
	
	@Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/User/ChangeTrainingPace";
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
