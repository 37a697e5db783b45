/*
 * Stand-in for Google Cloud Messaging of Google Play services (not served by any registry): only the
 * members the app calls. There is no messaging server here: register hands out a registration id
 * made on the device, and messages are the intents that reach GcmIntentService.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("MISSING_SENDER");
        }
        if (mRegistrationId == null) {
            mRegistrationId = senderIds[0] + ":" + UUID.randomUUID();
        }
        return mRegistrationId;
    }

    /** The type a message intent carries, "gcm" (a data message) when it names none. */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
