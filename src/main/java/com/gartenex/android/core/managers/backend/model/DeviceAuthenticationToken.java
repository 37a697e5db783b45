package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of the device registration: the device token and the locale of the device's messages.
 */
public class DeviceAuthenticationToken {

    @JsonProperty("Token")
    private String mToken;

    @JsonProperty("Locale")
    private String mLocale;

    public String getToken() {
        return mToken;
    }

    public String getLocale() {
        return mLocale;
    }
}
