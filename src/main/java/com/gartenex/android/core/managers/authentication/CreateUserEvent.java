/*
 * Event that AuthenticationManager dispatches with the outcome of a user-creation request, typed
 * by CREATE_USER_RESULT.
 */
package com.gartenex.android.core.managers.authentication;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;

public class CreateUserEvent extends AbstractEvent {

	public static final String CREATE_USER_RESULT = CreateUserEvent.class.getName() + ":user.create.result";
	
	public enum CreateUserResult {
		SUCCESSFUL,
		FAILED_INTERNAL, FAILED_NETWORK
	}
	
	private final CreateUserResult mCreateUserResult;
	
	/**
	 * Stays null unless the manager sets it, which happens only for FAILED_INTERNAL; getStatusCode
	 * unboxes it to int.
	 */
	private Integer mStatusCode = null;
	
	public CreateUserEvent(CreateUserResult createUserResult) {
		super(CREATE_USER_RESULT);
		mCreateUserResult = createUserResult;
	}
	
	public CreateUserResult getCreateUserResult() {
		return mCreateUserResult;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/* package*/ void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
