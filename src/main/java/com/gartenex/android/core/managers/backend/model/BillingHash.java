/*
 * Wraps a single string that Jackson binds to the JSON key "Hash", exposed by a plain getter and
 * setter.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BillingHash {

    @JsonProperty("Hash")
    private String mHash;

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }
}
