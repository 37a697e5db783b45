package com.gartenex.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: its ANDROID_ID, or, where the system has none, a random id made once
 * and kept in the app's preferences.
 */
public final class UniqueAndroidId {

    private static final String PREFERENCE_NAME = "unique_android_id";
    private static final String PREFERENCE_KEY = "id";

    private UniqueAndroidId() {
        // nothing to do
    }

    public static synchronized String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        id = preferences.getString(PREFERENCE_KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(PREFERENCE_KEY, id).commit();
        }
        return id;
    }
}
