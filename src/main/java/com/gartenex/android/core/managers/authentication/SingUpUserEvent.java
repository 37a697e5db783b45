/*
 * Event that AuthenticationManager dispatches with the outcome of a direct or Facebook sign-up.
 */
package com.gartenex.android.core.managers.authentication;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;

public class SingUpUserEvent extends AbstractEvent {

	public static final String SING_UP_RESULT = SingUpUserEvent.class.getName() + ":user.singup.result";
	
	public enum SingUpResult {
		SUCCESSFUL,
		FAILED_INTERNAL, FAILED_ALREADY_REGISTERED, FAILED_NETWORK
	}
	
	private final SingUpResult mSingUpResult;
	
	/**
	 * Set only for FAILED_ALREADY_REGISTERED and FAILED_INTERNAL; the other results leave it null,
	 * and getStatusCode unboxes it.
	 */
	private Integer mStatusCode = null;
	
	public SingUpUserEvent(SingUpResult registrationResult) {
		super(SING_UP_RESULT);
		mSingUpResult = registrationResult;
	}
	
	/**
	 * Returns mSingUpResult despite the getter's name.
	 */
	public SingUpResult getRegistrationResult() {
		return mSingUpResult;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/* package*/ void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
