/*
 * Base Guice module that also supplies deployment settings: server address, API endpoint,
 * third-party keys and the logging switch, all abstract. It keeps the Context from construction
 * for subclasses to bind. isHiddenSettings returns false unless overridden.
 */
package com.gartenex.android.core.service;

import com.google.inject.AbstractModule;

public abstract class ServiceConfiguration extends AbstractModule {
    protected final android.content.Context mContext;

    public ServiceConfiguration(android.content.Context context) {
        mContext = context;
    }

    public abstract String getServerAddress();
    public abstract String getApiEndpoint();
    public abstract String getBugSenseId();
    public abstract String getParseAppId();
    public abstract String getParseClientKey();
    public abstract String getAppsFlyerDevKey();
    public abstract String getGaTrackingId();
    public abstract String getApptimizerKey();
    public abstract String getGcmSenderId();
    public abstract boolean isLoggingEnabled();
    public boolean isHiddenSettings() {return false;}
}
