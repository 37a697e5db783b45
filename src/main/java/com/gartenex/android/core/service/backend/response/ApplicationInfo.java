/*
 * Jackson-bound part of the session reply giving the client version and whether an upgrade is
 * forced; unknown JSON keys are skipped and missing ones leave 0 or false.
 */
package com.gartenex.android.core.service.backend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInfo {

    @JsonProperty("clientVersion")
    private int mClientVersion;

    @JsonProperty("forceUpgrade")
    private boolean mForceUpgrade;

    public ApplicationInfo() {
    }

    public int getClientVersion() {
        return mClientVersion;
    }

    public boolean isForceUpgrade() {
        return mForceUpgrade;
    }
}
