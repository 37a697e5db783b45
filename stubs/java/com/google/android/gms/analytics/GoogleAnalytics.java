/*
 * Stand-in for Google Analytics of Google Play services (not served by any registry): only the
 * members the app calls. Hits are written to the log instead of being sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger() {
        private int mLogLevel = LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            mLogLevel = level;
        }

        @Override
        public int getLogLevel() {
            return mLogLevel;
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** A tracker for the configuration in the given xml resource; its settings come from Tracker.set. */
    public Tracker newTracker(int configResId) {
        return new Tracker(mLogger);
    }
}
