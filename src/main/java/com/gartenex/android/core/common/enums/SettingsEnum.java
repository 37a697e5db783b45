package com.gartenex.android.core.common.enums;

/**
 * Per-profile settings read by the service configuration. Every profile's server is the backend
 * replacement on this machine; the SDK keys are placeholders. Must not log: Log reads these
 * settings while it initializes.
 */
public enum SettingsEnum {

    SERVER_ADDRESS_DEV("http://127.0.0.1:8089"),
    SERVER_ADDRESS_QA("http://127.0.0.1:8089"),
    SERVER_ADDRESS_PROD("http://127.0.0.1:8089"),

    API_ENDPOINT_DEV("/api"),
    API_ENDPOINT_QA("/api"),
    API_ENDPOINT_PROD("/api"),

    BUG_SENSE_ID_DEV("bugsense-dev-key"),
    BUG_SENSE_ID_QA("bugsense-qa-key"),
    BUG_SENSE_ID_PROD("bugsense-prod-key"),

    PARSE_APP_ID_DEV("parse-dev-app-id"),
    PARSE_APP_ID_QA("parse-qa-app-id"),
    PARSE_APP_ID_PROD("parse-prod-app-id"),

    PARSE_CLIENT_KEY_DEV("parse-dev-client-key"),
    PARSE_CLIENT_KEY_QA("parse-qa-client-key"),
    PARSE_CLIENT_KEY_PROD("parse-prod-client-key"),

    GA_TRACKING_ID_DEV("UA-00000000-1"),
    GA_TRACKING_ID_QA("UA-00000000-2"),
    GA_TRACKING_ID_PROD("UA-00000000-3"),

    LOGGING_ENABLED_DEV("true"),
    LOGGING_ENABLED_QA("true"),
    LOGGING_ENABLED_PROD("false"),

    APPTIMIZER_KEY_DEV("apptimizer-dev-key"),
    APPTIMIZER_KEY_QA("apptimizer-qa-key"),
    APPTIMIZER_KEY_PROD("apptimizer-prod-key"),

    GCM_SENDER_ID_DEV("gcm-dev-sender-id"),
    GCM_SENDER_ID_QA("gcm-qa-sender-id"),
    GCM_SENDER_ID_PROD("gcm-prod-sender-id");

    private final String mValue;

    SettingsEnum(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public boolean getBoolValue() {
        return Boolean.parseBoolean(mValue);
    }
}
