/*
 * Stand-in for the BugSense crash-reporting SDK (not served by any registry): only the members the
 * app calls. Nothing leaves the device; the data is kept in memory and written to the log.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BugSenseHandler {

    private static final String TAG = "BugSense";
    private static final Map<String, String> EXTRA_DATA = new LinkedHashMap<>();
    private static String sUserIdentifier;

    private BugSenseHandler() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static synchronized void addCrashExtraData(String key, String value) {
        EXTRA_DATA.put(key, value);
    }

    public static synchronized void removeCrashExtraData(String key) {
        EXTRA_DATA.remove(key);
    }

    public static synchronized void setUserIdentifier(String userIdentifier) {
        sUserIdentifier = userIdentifier;
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.v(TAG, "breadcrumb " + breadcrumb);
    }

    public static synchronized void sendException(Exception exception) {
        Log.w(TAG, "exception of user " + sUserIdentifier + " " + EXTRA_DATA, exception);
    }

    public static void flush(Context context) {
    }
}
