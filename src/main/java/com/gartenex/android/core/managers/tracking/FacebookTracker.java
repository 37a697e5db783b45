/*
 * Holds Facebook-related identifiers but records nothing, because trackEvent ignores every event
 * it receives. The version name and Facebook app id are read once when the class loads, from the
 * package manager and the string resources.
 */
package com.gartenex.android.core.managers.tracking;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.util.AdvertisingIdProvider;
import com.google.inject.Inject;

public class FacebookTracker implements ITracker {

    private static String mFacebookID = "STUB_FB_ID";

    private static String mVersionName = "- 1.0";

    static {
        // Any exception is swallowed so the class still loads; only the fields not yet assigned
        // keep their preset values.
        try {
            Context appContext = CommonApplication.getAppContext();
            mVersionName = appContext.getPackageManager().getPackageInfo(CommonApplication.getAppContext().getPackageName(), 0).versionName;
            mFacebookID = appContext.getString(R.string.__facebook_app_id);
        } catch (Exception ex) {

        }
    }

    private static final String USER_ID_KEY = "User ID";
    private static final String DEVICE_ID_KEY = "Android ID";

    private static final String DEVICE_ID_DEBUG = "THIS_IS_STUB_ID";

    @Inject
    private AdvertisingIdProvider mDeviceIdProvider;

    private AppEventsLogger mFacebookLogger;
    private Context mAppContext = CommonApplication.getAppContext();

    private static final String FULL_PRICE_KEY = "Price";

    @Override
    public void trackEvent(Event event, Object... params) {
    }

}
