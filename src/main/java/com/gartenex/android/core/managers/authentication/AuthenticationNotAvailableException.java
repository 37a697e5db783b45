/*
 * Checked exception raised when a required auth value has not been stored yet.
 */
package com.gartenex.android.core.managers.authentication;

public class AuthenticationNotAvailableException extends Exception {
	
	private static final long serialVersionUID = 1L;

	AuthenticationNotAvailableException(String message) {
		super(message);
	}

}
