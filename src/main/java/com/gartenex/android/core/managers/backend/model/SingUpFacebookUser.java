/*
 * Holds the fields of a Facebook sign-up request body, which Jackson writes under the keys Name,
 * Email, Id and Token. With NON_NULL inclusion, a field left null is left out of the JSON.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-up body for a Facebook user: name, e-mail, Facebook user id and access token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SingUpFacebookUser {

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("Email")
    private String mEmail;

    @JsonProperty("Id")
    private String mFacebookId;

    @JsonProperty("Token")
    private String mFacebookToken;

    public SingUpFacebookUser(String name, String email, String facebookId, String facebookToken) {
        mName = name;
        mEmail = email;
        mFacebookId = facebookId;
        mFacebookToken = facebookToken;
    }

    /**
     * The e-mail is the only value this class exposes after construction.
     */
    public String getEmail() {
        return mEmail;
    }
}
