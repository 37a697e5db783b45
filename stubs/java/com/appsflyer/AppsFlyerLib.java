/*
 * Stand-in for the AppsFlyer attribution SDK (not served by any registry): only the members the app
 * calls. Events are written to the log instead of being sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static String sAppUserId;
    private static String sCurrencyCode;

    private AppsFlyerLib() {
    }

    public static void setAppUserId(String appUserId) {
        sAppUserId = appUserId;
    }

    public static void setCurrencyCode(String currencyCode) {
        sCurrencyCode = currencyCode;
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, eventName + " " + eventValue + " " + sCurrencyCode + " user " + sAppUserId);
    }
}
