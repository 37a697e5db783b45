/*
 * Adds Google Play Services cloud messaging on top of the default messaging service. Registration
 * runs only when Play Services is available and is done on a background thread, and the
 * registration id it gets is handed to onRegistered. Incoming intents are screened before the
 * inherited handling runs.
 */
package com.gartenex.android.google.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.service.impl.DefaultCloudMessagingServiceImpl;
import com.gartenex.android.core.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class CloudMessagingServiceImpl extends DefaultCloudMessagingServiceImpl {

    @Inject
    public CloudMessagingServiceImpl(Context context, PreferenceService preferenceService, WebMessageService webMessageService) {
        super(context, preferenceService, webMessageService);
    }

    @Override
    protected void register() {
        // Any result other than SUCCESS, such as a missing or outdated Play Services install, ends
        // registration here after logging the code and whether the user could resolve it.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e("GCM is not supported: resultCode: %s. IsRecoverable: %s",
                String.valueOf(resultCode), String.valueOf(GooglePlayServicesUtil.isUserRecoverableError(resultCode)));
            return;
        }

        // The GoogleCloudMessaging register call blocks on the network, so it runs on its own
        // named thread; an exception is only logged, and registration is not retried here.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());

                    String regId = gcm.register(getConfig().getSenderId());
                    onRegistered(regId, true);
                } catch (Exception e) {
                    Log.e("Failed to register device in GCM", e);
                }
            }
        };
        new Thread(task, "GcmRegistrationTask").start();
    }

    @Override
    public void handleMessage(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());
        // An intent with no recognizable message type or with no extras is logged and dropped
        // before reaching the base handler.
        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();

        if (TextUtils.isEmpty(messageType)) {
            Log.e("Failed to process GCM message, unknown messageType");
            return;
        }

        if (extras == null || extras.isEmpty()) {
            Log.e("Failed to process GCM message, payload is empty");
            return;
        }

        // Only regular data messages reach the base handler; other types, such as deleted-message
        // or send-error notices, are dropped without a log entry.
        if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
            super.handleMessage(intent);
        }
    }
}
