/*
 * Stores app settings in one private SharedPreferences file, with optional encryption of string
 * values using a key taken from the device's unique id. Every write runs on a single background
 * thread in submission order, while every read runs on the caller's thread, so a read issued right
 * after a write may still see the old value. Empty keys are refused by every method.
 */
package com.gartenex.android.core.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.util.CipherUtils;
import com.gartenex.android.core.util.Log;
import com.gartenex.android.core.util.UniqueAndroidId;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Singleton
public class PreferenceServiceImpl implements PreferenceService {

    private static final String PREFERENCE_NAME = "preference";

    private final ExecutorService mRequestExecutor;
    private final SharedPreferences mPreferences;
    private final Context mContext;

    @Inject
    public PreferenceServiceImpl(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // No core threads, at most one, and an unbounded queue: tasks run one at a time on a
        // single worker that exits after a minute idle.
        mRequestExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public String getKeyForUser(String keyName, int userId) {
        // Appends the user id after an underscore, e.g. ("score", 7) gives "score_7".
        return new StringBuilder(keyName).append("_").append(userId).toString();
    }

    @Override
    public void put(final String key, final String value, final boolean encrypted) {
        // Empty values are refused too, so an empty string is never stored by this method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Log.e("Failed to store preference value, key or value is empty");
            return;
        }

        mRequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String valueToStore = value;

                if (encrypted) {
                    try {
                        String secret = UniqueAndroidId.getUniqueId(mContext);
                        valueToStore = CipherUtils.encrypt(valueToStore, secret);
                    } catch (Exception ex) {
                        // If encryption fails the write is dropped after logging, leaving any
                        // previous value in place.
                        Log.e("Failed to encrypt secure preference", ex);
                        return;
                    }
                }

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(key, valueToStore);
                // commit blocks until written, but only the executor thread waits on it.
                editor.commit();
            }
        });
    }

    @Override
    public String get(final String key, final boolean encrypted) {
        if (TextUtils.isEmpty(key)) {
            Log.e("Failed to retrieve preference value, key is empty");
            return null;
        }

        String value = mPreferences.getString(key, null);

        // Empty stored values and plain reads skip decryption; a missing key returns null.
        if (TextUtils.isEmpty(value) || !encrypted) {
            // empty or not encrypted, just returning value
            return value;
        }

        try {
            String secret = UniqueAndroidId.getUniqueId(mContext);
            return CipherUtils.decrypt(value, secret);
        } catch (Exception ex) {
            Log.e("Failed to decrypt secure preference", ex);
        }

        // Reached only when decryption throws; the failure is logged and null returned.
        return null;
    }

    @Override
    public void remove(final String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e("Failed to remove preference value, key is empty");
            return;
        }

        // Removal is queued behind earlier writes, so a put followed by remove ends with the key
        // gone.
        mRequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.remove(key);
                editor.commit();
            }
        });
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // An empty key returns the default without touching storage.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void put(final String key, final boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mRequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        });
    }

    @Override
    public void put(final String key, final int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mRequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        });
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        // Reads synchronously, so int writes still waiting on the executor are not yet visible.
        return mPreferences.getInt(key, defaultValue);
    }
}
