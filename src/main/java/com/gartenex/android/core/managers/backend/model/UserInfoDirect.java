/*
 * Describes a user registering with a username and password, together with name, year of birth and
 * questionnaire answers, each under its own JSON key. Because of @JsonInclude NON_NULL, any field
 * left null is omitted from the JSON that Jackson writes.
 */
package com.gartenex.android.core.managers.backend.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserInfoDirect {
	
    @JsonProperty("Name")
    private String mName;
    
    @JsonProperty("YearOfBirth")
    private String mYearOfBirth;
    
    @JsonProperty("Username")
    private String mUserName;
    
    @JsonProperty("Password")
    private String mPassword;
    
    @JsonProperty("UserAnswers")
	private UserQuestionnaireAnswers mAnswers;
    
	public UserInfoDirect(String name, String yearOfBirth, String userName, String password, UserQuestionnaireAnswers answers) {
    	mName = name;
    	// An empty or null year of birth leaves the field null, so "YearOfBirth" is dropped from
    	// the JSON: "" yields no key, while "1980" is written. setYearOfBirth does not repeat this
    	// check, so setYearOfBirth("") writes an empty string.
    	if (!TextUtils.isEmpty(yearOfBirth)) {
    		mYearOfBirth = yearOfBirth;
    	}
    	mUserName = userName;
    	mPassword = password;
    	mAnswers = answers;
    }
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getYearOfBirth() {
		return mYearOfBirth;
	}
	
	public void setYearOfBirth(String yearOfBirth) {
		mYearOfBirth = yearOfBirth;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public void setUserName(String userName) {
		mUserName = userName;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public UserQuestionnaireAnswers getAnswers() {
		return mAnswers;
	}
	
	public void setAnswers(UserQuestionnaireAnswers answers) {
		mAnswers = answers;
	}
}
