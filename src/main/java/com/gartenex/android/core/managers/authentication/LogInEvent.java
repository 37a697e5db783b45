/*
 * Event that AuthenticationManager dispatches with the outcome of a direct or Facebook login.
 */
package com.gartenex.android.core.managers.authentication;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;

public class LogInEvent extends AbstractEvent {

	public static final String LOGIN_RESULT = LogInEvent.class.getName() + ":login.result";

	public enum LoginResult {
		SUCCESSFUL,
		INVALID_CREDENTIALS,
		LOCKED,
		FAILED_INTERNAL,
		FAILED_NETWORK
	}
	
	private final LoginResult mLoginResult;
	
	/**
	 * Set only for LOCKED and FAILED_INTERNAL; the other results leave it null, and getStatusCode
	 * unboxes it.
	 */
	private Integer mStatusCode = null;
	
	public LogInEvent(LoginResult loginResult) {
		super(LOGIN_RESULT);
		mLoginResult = loginResult;
	}
	
	public LoginResult getLoginResult() {
		return mLoginResult;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/* package*/ void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
