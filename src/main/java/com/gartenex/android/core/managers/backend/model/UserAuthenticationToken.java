package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of user creation and login: the user token.
 */
public class UserAuthenticationToken {

    @JsonProperty("Token")
    private String mToken;

    public String getToken() {
        return mToken;
    }
}
