/*
 * Builds a Volley PUT request that fetches one message from /User/GetUserPM, using the message ID
 * and locale as query parameters rather than a body. The response is typed as a String. The
 * request needs both the user token and the device token, and it runs at high priority.
 */
package com.gartenex.android.core.managers.backend.network.requests.messages;

import com.android.volley.Request;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GetWebMessageRequest extends AbstractAPIRequest<String> {
	private int mMessageId;
	private String mLocale;
	
	public GetWebMessageRequest(int messageId, String locale, IResponseListener<String> listener) {
		super(listener);
        mMessageId = messageId;
        mLocale = locale;
	}
	
	@Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/User/GetUserPM";
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}
	

	@Override
	protected Map<String, String> getQueryParameters() {
		Map<String, String> queryParams = new HashMap<String, String>();
		// The int ID becomes its decimal text, so message 42 is sent as PMId=42.
		queryParams.put("PMId", String.valueOf(mMessageId));
		queryParams.put("Locale", mLocale);
		return queryParams;
	}
	
	@Override
	public int getMethod() {
		return Request.Method.PUT;
	}
}
