package com.gartenex.android.google.service;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.service.model.WebMessage;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final BackendServer mServer = BackendServer.start(BACKEND_PORT);

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /** A cloud message as Google Play services hands it to the app: a RECEIVE intent to this package. */
    private static void deliver(String action, String title, String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("action", action).putExtra("messageTitle", title).putExtra(key, value);
        assertEquals(GcmIntentService.class.getName(), app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void messagesWaitForTheStartThenAreStoredOrNotified() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-gcm");
        deliver("webMessage", "News", "link", "http://127.0.0.1:8089/api/User/GetUserPM?PMId=4");
        idleUntil(() -> SystemInitializer.getInstance().isInitialized());
        final WebMessageService webMessages = ServiceContext.getService(WebMessageService.class);
        final WebMessage[] stored = new WebMessage[1];
        idleUntil(() -> (stored[0] = webMessages.pop()) != null);
        assertEquals("News", stored[0].getTitle());
        assertEquals("http://127.0.0.1:8089/api/User/GetUserPM?PMId=4", stored[0].getLink());

        deliver("statusNotification", "Time to train", "message", "Your session is ready");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Time to train", shadowOf(notification).getContentTitle().toString());
        assertEquals(String.valueOf(R.raw.star_appears), notification.sound.getLastPathSegment());
    }
}
