package com.gartenex.android.google.service;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.webkit.WebView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.db.DBHelper;
import com.gartenex.android.core.service.DataBaseMetaProvider;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.ui.activity.LaunchActivity;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.util.ApplicationUtils;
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
    public void messagesWaitForTheStartThenAreStoredForTheMainScreenOrNotified() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-gcm");
        // The app's database already exists, as once the app has stored a message. Each of its users
        // has a helper of its own, so this test's reads and the app's store, on the registration
        // thread, must not both create it: the one that comes second fails on its CREATE TABLE.
        final SQLiteDatabase database = new DBHelper(RuntimeEnvironment.getApplication(), new DataBaseMetaProvider().get()).getReadableDatabase();
        deliver("webMessage", "News", "link", "http://127.0.0.1:8089/api/User/GetUserPM?PMId=4");
        idleUntil(() -> SystemInitializer.getInstance().isInitialized());
        idleUntil(() -> DatabaseUtils.queryNumEntries(database, "web_message") == 1);
        database.close();

        // The main screen, when it resumes, shows the stored message's page to the signed-in user.
        TestSupport.createUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                ApplicationUtils.getMainActivityIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        idleFor(1000);
        WebView page = main.getSupportFragmentManager().findFragmentByTag(MainActivity.WEB_MESSAGE_TAG).getView().findViewById(R.id.go_web_view);
        assertEquals("http://127.0.0.1:8089/api/User/GetUserPM?PMId=4", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("X-Token"));
        assertNull(ServiceContext.getService(WebMessageService.class).pop());

        deliver("statusNotification", "Time to train", "message", "Your session is ready");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Time to train", shadowOf(notification).getContentTitle().toString());
        assertEquals(String.valueOf(R.raw.star_appears), notification.sound.getLastPathSegment());

        // Its tap opens the app at its start.
        notification.contentIntent.send();
        idleFor(100);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), start.getComponent().getClassName());
    }
}
