/*
 * Models an error body: Jackson binds "Code", "Message" and "Details" to the three fields, and
 * toString prints only the code and message, leaving out the details. The nested enum lists known
 * error codes, so a caller can turn the received code string into a constant through fromString.
 */
package com.gartenex.android.core.managers.backend.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class ErrorResponse {
	
    @JsonProperty("Code")
	private String mErrorId;
    
    @JsonProperty("Message")
	private String mErrorMessage;
	
    @JsonProperty("Details")
	private DetailsMap mDetailsMap;
	
	public String getErrorId() {
		return mErrorId;
	}

	public void setErrorId(String errorId) {
		this.mErrorId = errorId;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}
	
	public DetailsMap getDetailsMap() {
		return mDetailsMap;
	}

	public void setDetailsMap(DetailsMap detailsMap) {
		this.mDetailsMap = detailsMap;
	}	
	
	/**
	 * Named String-to-String map type for the "Details" object; the serialVersionUID is declared
	 * because HashMap is Serializable.
	 */
	public static class DetailsMap extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;
	}
	
	@Override
	public String toString() {
		String out = "Code: " + mErrorId;
		out += "\nMessage: " + mErrorMessage;
		return out;
	}
	
	/**
	 * Each constant's toString returns its code string rather than its name, and fromString
	 * compares against that string.
	 */
	public static enum ErrorTypeEnum {
		SET_SESSION_RESULTS_CORRUPTED_DATA("5020"),
		REGISTER_DIRECT_USER_ALREADY_REGISTERED("5006"),
		REGISTER_FACEBOOK_USER_ALREADY_REGISTERED("5031"),
		AUTHENTICATE_USER_LOCKED("5022");
		
		private String mErrorCode;
		
		private ErrorTypeEnum(String errorCode) {
			this.mErrorCode = errorCode;
		}
		
		@Override
		public String toString() {			
			return mErrorCode;
		}
		
		/**
		 * Case-insensitive linear search over values(). Null or empty input returns null, and so
		 * does any code not listed, so callers must check for null. Example: "5006" gives
		 * REGISTER_DIRECT_USER_ALREADY_REGISTERED.
		 */
		public static ErrorTypeEnum fromString(String errorCode) { 
	        if (!TextUtils.isEmpty(errorCode)) { 
	            for (ErrorTypeEnum code : ErrorTypeEnum.values()) { 
	                if (errorCode.equalsIgnoreCase(code.toString())) {
	                    return code; 
	                } 
	            } 
	        } 
			
	        return null; 
		}
	} 
}
