package com.gartenex.android.core;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookSdk;
import com.gartenex.android.core.service.ServiceConfiguration;
import com.parse.Parse;

/**
 * Application base of every flavor. It holds the process-wide instance, which static initializers
 * read, and starts the SDKs with the flavor's settings.
 */
public abstract class CommonApplication extends Application {

    private static CommonApplication sInstance;

    public static CommonApplication getAppContext() {
        return sInstance;
    }

    public abstract ServiceConfiguration getServiceConfiguration();

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();

        ServiceConfiguration configuration = getServiceConfiguration();
        BugSenseHandler.initAndStartSession(this, configuration.getBugSenseId());
        Parse.initialize(this, configuration.getParseAppId(), configuration.getParseClientKey());
        FacebookSdk.sdkInitialize(this);
    }

    /**
     * Called before the app leaves after a fatal error: drops the started system, so that the next
     * launch starts it again.
     */
    public void onExit() {
        BugSenseHandler.flush(this);
        SystemInitializer.getInstance().reset();
    }
}
