/*
 * Drives LaunchActivity under Robolectric in two cases. In the first, a local BackendServer runs
 * and ANDROID_ID is fixed; the activity must finish and start WelcomeActivity, the server must
 * hold that device id, and SystemInitializer must be initialized. In the second, no server is
 * started; an alert with the network error string appears, initialization stays false, and
 * pressing its positive button finishes the activity. Each test polls with idleUntil rather than
 * waiting a fixed time. tearDown stops any server that was started and then calls
 * TestSupport.endProcess.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        // mServer stays null in the no-server test, so this guard keeps tearDown from failing
        // there.
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    @Test
    public void newDeviceIsRegisteredAndRoutedToWelcome() {
        mServer = BackendServer.start(BACKEND_PORT);
        // The id is written before the activity is built, so the registration the server records
        // can be matched against the same literal below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");

        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Polls until the activity finishes; the started intent is read only after that.
        idleUntil(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mServer.deviceIds().contains("device-7"));
        assertTrue(SystemInitializer.getInstance().isInitialized());
    }

    @Test
    public void startWithoutServerShowsErrorDialog() {
        // No BackendServer is started here, so nothing answers on BACKEND_PORT.
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.server_error_network), shadowOf(dialog).getMessage().toString());
        assertFalse(SystemInitializer.getInstance().isInitialized());
        // The positive button is expected to finish the activity, and the test waits until
        // isFinishing turns true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
    }
}
