/*
 * Describes a user registering through Facebook: name, birthday, email, Facebook id and token, and
 * questionnaire answers, each under its own JSON key. With @JsonInclude NON_NULL, null fields are
 * left out of the JSON that Jackson writes. The constructor is the only place that turns an empty
 * birthday into null.
 */
package com.gartenex.android.core.managers.backend.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserInfoFacebook {
	
    @JsonProperty("Name")
    private String mName;
    
    @JsonProperty("Birthday")
    private String mBirthday;
    
    @JsonProperty("Email")
    private String mEmail;
    
    @JsonProperty("Id")
    private String mFacebookId;
    
    @JsonProperty("Token")
    private String mFacebookToken;
    
    @JsonProperty("UserAnswers")
	private UserQuestionnaireAnswers mAnswers;
    
	public UserInfoFacebook(String name, String birthday, String email, String facebookId, String facebookToken, UserQuestionnaireAnswers answers) {
    	mName = name;
    	// TextUtils.isEmpty is true for both null and "", so either one leaves mBirthday null and
    	// the "Birthday" key is omitted. setBirthday does not repeat this check, so
    	// setBirthday("") writes an empty string.
    	if (!TextUtils.isEmpty(birthday)) {
    		mBirthday = birthday;
    	}
    	mEmail = email;
    	mFacebookId = facebookId;
    	mFacebookToken = facebookToken;
    	mAnswers = answers;
    }

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}	
	
	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}	
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public String getFacebookId() {
		return mFacebookId;
	}
	
	public void setFacebookId(String facebookId) {
		mFacebookId = facebookId;
	}
	
	public String getFacebookToken() {
		return mFacebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		mFacebookToken = facebookToken;
	}	
	
	public UserQuestionnaireAnswers getAnswers() {
		return mAnswers;
	}
	
	public void setAnswers(UserQuestionnaireAnswers answers) {
		mAnswers = answers;
	}
}
