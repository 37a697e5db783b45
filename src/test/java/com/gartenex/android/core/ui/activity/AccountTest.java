/*
 * Covers account screens: logging out through MainActivity's menu and its confirmation dialog, the
 * hidden settings screen's skip-mode preference, and AccountListFragment's callback for a chosen
 * row. Only the logout test starts the backend replacement; tearDown stops it when present and
 * always ends the process.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.model.DefaultUser;
import com.gartenex.android.core.ui.fragment.AccountListFragment;
import com.gartenex.android.core.ui.fragment.HiddenSettingsFragment;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    @Test
    public void logoutFromTheMenuReturnsToWelcome() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.storeQuestionnaireAnswers(2);
        TestSupport.completeSession(false);
        // The trial subscription request is awaited before MainActivity is built.
        TestSupport.awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).startTrialSubscription("com.gartenex.android.trial"));
        // The intent that launch returns is used to build MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.launch()).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));
        // The latest dialog is the confirmation that the menu item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog takes a tap a second after the last one; the device has been up for longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.logout).performClick();
        // The started activity is read only once MainActivity is finishing.
        idleUntil(() -> main.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ServiceContext.getService(AuthenticationManager.class).isLoggedIn());
        // The app's tracker hands its events on to Google Analytics.
        idleUntil(() -> ShadowLog.getLogsForTag("GAv4").stream().anyMatch(hit -> hit.msg.contains("LogoutPopup_PageView")));
    }

    @Test
    public void hiddenSettingsShowTheSkipMode() {
        HiddenSettingsActivity activity = Robolectric.buildActivity(HiddenSettingsActivity.class).setup().get();
        // The settings fragment is looked up in the framework fragment manager under
        // android.R.id.content, not in the support manager.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(settings.findPreference(HiddenSettingsFragment.PREF_KEY_VISUAL_TEST_SKIP_MODE));
    }

    @Test
    public void accountListNotifiesTheChosenUser() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-slot array lets the listener lambda record the chosen user.
        final DefaultUser[] chosen = new DefaultUser[1];
        DefaultUser second = new DefaultUser();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new AccountListFragment(Arrays.asList(new DefaultUser(), second), user -> chosen[0] = user)).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Position 1 is the second user; assertSame checks that the listener got that very
        // instance and not just an equal one.
        list.performItemClick(null, 1, 1);
        assertSame(second, chosen[0]);
    }
}
