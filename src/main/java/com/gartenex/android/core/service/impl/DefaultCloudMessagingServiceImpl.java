/*
 * Receives push messages and turns them into status notifications or web messages, holding back
 * any that arrive before device registration finishes. init stores the config, then either reuses
 * an encrypted registration id kept in preferences or calls the subclass's register().
 * onRegistered marks the service ready, stores a new id when asked and replays the deferred
 * intents; handleMessage queues or processes each intent depending on that flag, with the deferred
 * list as the shared lock.
 */
package com.gartenex.android.core.service.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gartenex.android.core.service.CloudMessagingService;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.service.backend.response.CloudMessagingConfig;
import com.gartenex.android.core.service.model.WebMessage;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultCloudMessagingServiceImpl implements CloudMessagingService {

    private static final String PREFERENCE_KEY_REGISTRATION_ID = "cloudMessagingRegistrationId";

    private final PreferenceService mPreferenceService;

    private final WebMessageService mWebMessageService;

    private final Context mContext;

    /**
     * Volatile so the write in onRegistered is seen by handleMessage on another thread.
     */
    private volatile boolean mInitialized;

    /**
     * Intents received before registration; guarded by synchronizing on the list itself.
     */
    private final List<Intent> mDeferredMessages = new ArrayList<Intent>();

    private CloudMessagingConfig mConfig;

    @Inject
    public DefaultCloudMessagingServiceImpl(Context context, PreferenceService preferenceService, WebMessageService webMessageService) {
        mContext = context;
        mPreferenceService = preferenceService;
        mWebMessageService = webMessageService;
    }

    @Override
    public void init(CloudMessagingConfig config) {
        mConfig = config;

        // A null config leaves the service uninitialized, so later messages collect in the
        // deferred list.
        if (mConfig == null) {
            return;
        }

        // checking if the device has been already registered
        final String registrationId = mPreferenceService.get(PREFERENCE_KEY_REGISTRATION_ID, true);

        if (registrationId != null) {
            // no need to register, device already in the cloud messaging
            Log.d("Cloud messaging registration id retrieved from the preference");
            // false because this id came from preferences and need not be written back.
            onRegistered(registrationId, false);
        } else {
            // let's register
            register();
        }
    }

    /**
     * Subclass hook that performs the actual registration; onRegistered is the method that marks
     * the service ready.
     */
    protected abstract void register();

    protected void onRegistered(String registrationId, boolean saveToPreference) {
        Log.d("Device has been registered in cloud messaging. RegistrationId: %s", registrationId);

        mInitialized = true;

        // New ids are written encrypted, matching the encrypted read in init.
        if (saveToPreference) {
            mPreferenceService.put(PREFERENCE_KEY_REGISTRATION_ID, registrationId, true);
        }

        // processing deferred messages
        synchronized (mDeferredMessages) {
            // Replays queued intents in arrival order under the same lock handleMessage uses.
            for (Intent intent : mDeferredMessages) {
                processMessage(intent);
            }
        }
    }

    @Override
    public void handleMessage(Intent intent) {
        synchronized (mDeferredMessages) {
            // Checked under the lock, so an intent is either queued before the replay starts or
            // sees the flag set and is processed directly; none is left unreplayed.
            if (!mInitialized) {
                // there was message before registration callback. Deferring message processing
                mDeferredMessages.add(intent);
                return;
            }
        }
        processMessage(intent);
    }

    private void processMessage(Intent intent) {

        final Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.isEmpty()) {
            Log.e("Failed to process cloud message, payload is empty");
            return;
        }

        // The action extra picks the handler; a missing or unrecognized action is only logged.
        final String action = bundle.getString("action");

        if (action != null) {
            if (action.equals("statusNotification")) {
                // showing notification
                showStatusNotification(bundle.getString("messageTitle"), bundle.getString("message"));
            } else if (action.equals("webMessage")) {
                // push web message to the web message service
                final WebMessage webMessage = new WebMessage();
                webMessage.setTitle(bundle.getString("messageTitle"));
                webMessage.setLink(bundle.getString("link"));
                mWebMessageService.push(webMessage);
            } else {
                Log.e("Failed to process cloud message, unknown action: %s", action);
            }
        } else {
            Log.e("Failed to process cloud message, unknown action: %s", action);
        }

    }

    private void showStatusNotification(String title, String message) {
        // Both title and message must be non-empty or nothing is shown.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            Log.e("Failed to show status notification, title or message is empty");
            return;
        }

        try {
            final Intent intent = new Intent("com.gartenex.android.action.notification.SELECT");
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent and
            // refreshes its extras instead of creating another.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
            builder.setContentTitle(title);
            // notification sound resource
            builder.setSound(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131558421"));
            builder.setContentText(message);
            builder.setContentIntent(pendingIntent);

            // Auto-cancel dismisses it when tapped; it is posted with the fixed id 1, so a newer
            // status notification replaces the one before.
            builder.setAutoCancel(true);

            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());

        } catch (Exception ex) {
            // Any failure while building or posting is logged and swallowed.
            Log.e("Failed to show status notification", ex);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Give subclasses the context and the config passed to init; the config is null before init or
     * after a null config.
     */
    protected CloudMessagingConfig getConfig() {
        return mConfig;
    }
}
