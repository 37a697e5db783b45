/*
 * Carries a Facebook id and token under the JSON keys "Id" and "Token"; both are set by the only
 * constructor, which takes no other arguments.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookCredentials {
	
    @JsonProperty("Id")
    private String mId;
    
    @JsonProperty("Token")
    private String mToken;

	public FacebookCredentials(String facebookId, String facebookToken) {
    	mId = facebookId;
    	mToken = facebookToken;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}
	
	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}
}
