package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-up body for a direct (e-mail) user: name, e-mail as user name, and password.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SingUpDirectUser {

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("Username")
    private String mUserName;

    @JsonProperty("Password")
    private String mPassword;

    public SingUpDirectUser(String name, String userName, String password) {
        mName = name;
        mUserName = userName;
        mPassword = password;
    }

    public String getUserName() {
        return mUserName;
    }
}
