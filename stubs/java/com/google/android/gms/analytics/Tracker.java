/* Stand-in for Google Analytics of Google Play services (not served by any registry): logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Logger mLogger;
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(Logger logger) {
        mLogger = logger;
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * Only writes the merged hit to the log, and only at INFO level or lower; Google Analytics
     * dispatches the hit.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(mParams);
        all.putAll(hit);
        if (mLogger.getLogLevel() <= Logger.LogLevel.INFO) {
            Log.i("GAv4", all.toString());
        }
    }
}
