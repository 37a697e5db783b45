/*
 * Jackson-bound cloud messaging settings from the session reply, holding the sender id; the
 * one-argument constructor builds one directly without JSON.
 */
package com.gartenex.android.core.service.backend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudMessagingConfig {

    @JsonProperty("senderId")
    private String mSenderId;

    public CloudMessagingConfig() {
    }

    public CloudMessagingConfig(String senderId) {
        mSenderId = senderId;
    }

    public String getSenderId() {
        return mSenderId;
    }
}
