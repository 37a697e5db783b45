/*
 * Reply to the session start request: on top of the shared status it carries the session id,
 * application version info and cloud messaging config, each null when the JSON omits it.
 */
package com.gartenex.android.core.service.backend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionResponse extends BackendResponse {

    @JsonProperty("sessionId")
    private String mSessionId;

    @JsonProperty("applicationInfo")
    private ApplicationInfo mApplicationInfo;

    @JsonProperty("cloudMessaging")
    private CloudMessagingConfig mCloudMessagingConfig;

    public SessionResponse() {
    }

    /**
     * Builds a reply holding only a cloud messaging config, with no session id or status.
     */
    public SessionResponse(CloudMessagingConfig cloudMessagingConfig) {
        mCloudMessagingConfig = cloudMessagingConfig;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public CloudMessagingConfig getCloudMessagingConfig() {
        return mCloudMessagingConfig;
    }


}
