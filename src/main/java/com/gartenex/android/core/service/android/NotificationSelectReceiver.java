package com.gartenex.android.core.service.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartenex.android.core.util.ApplicationUtils;

/**
 * Receives the broadcast a tapped status notification sends (DefaultCloudMessagingServiceImpl) and
 * opens the app at its start.
 */
public class NotificationSelectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(ApplicationUtils.getLaunchActivityIntent(context));
    }
}
