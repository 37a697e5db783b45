/*
 * Event carrying a user registration result and an optional HTTP status code, dispatched under its
 * own type string.
 */
package com.gartenex.android.core.managers.authentication;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;

public class UserRegistrationEvent extends AbstractEvent {

	public static final String REGISTRATION_RESULT = UserRegistrationEvent.class.getName() + ":user.registration.result";	
	
	public enum RegistrationResult {
		SUCCESSFUL,
		FAILED_INTERNAL
		, FAILED_ALREADY_REGISTERED, FAILED_NETWORK
	}
	
	private final RegistrationResult mRegistrationResult;
	
	/**
	 * Null until setStatusCode is called; the setter is package-private, so only code in this
	 * package can set it, and getStatusCode unboxes it to int.
	 */
	private Integer mStatusCode = null;
	
	public UserRegistrationEvent(RegistrationResult registrationResult) {
		super(REGISTRATION_RESULT);
		mRegistrationResult = registrationResult;
	}
	
	public RegistrationResult getRegistrationResult() {
		return mRegistrationResult;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/* package*/ void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
