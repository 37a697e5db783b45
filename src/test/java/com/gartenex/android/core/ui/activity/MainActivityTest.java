/*
 * Exercises MainActivity against a local BackendServer. It covers navigation from
 * MainControllerDelegate, the drawer and the options menu; the upgrade offer for a blocked user; a
 * one-time web message; pace changes the server stores and returns; and each reason the session
 * start button is refused. Most tests call evaluatedUser first, which starts the server and then
 * runs TestSupport.launch, createUser and completeSession(false) in that order. main builds the
 * activity and idles 1.5 seconds. The SessionDataManager fetched through ServiceContext is the
 * shared state the tests read and change between steps.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.awaitDelivery;
import static com.gartenex.android.TestSupport.fragment;
import static com.gartenex.android.TestSupport.idleFor;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStateEnum;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent.DeliveryResult;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.control.MainControllerDelegate;
import com.gartenex.android.core.ui.dialog.CustomAlertMessageDialog;
import com.gartenex.android.core.ui.dialog.HPStateAlertMessageDialog;
import com.gartenex.android.core.ui.dialog.PaceDialogFragment;
import com.gartenex.android.core.ui.fragment.HomeFragment;
import com.gartenex.android.core.ui.fragment.LevelProgressFragment;
import com.gartenex.android.core.ui.fragment.help.HelpFragment;
import com.gartenex.android.core.ui.fragment.payment.PaymentFragment;
import com.gartenex.android.core.ui.fragment.testimonials.TestimonialFragment;
import com.gartenex.android.core.ui.fragment.vision.VisionFragment;
import com.gartenex.android.core.ui.util.TypefaceSpan;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /**
     * The delegate is called with no activity built yet. The intent it starts is taken from the
     * application shadow and used to build MainActivity, so page index 2 must reach the
     * VisionFragment pager.
     */
    @Test
    public void mainScreenOpensWhatItsDelegateDrawerAndMenuSay() {
        evaluatedUser();
        new MainControllerDelegate().onMyVisionClicked(2);
        MainActivity main = main(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, ((ViewPager) fragment(main, VisionFragment.class).getView().findViewById(R.id.pager)).getCurrentItem());
        CharSequence title = main.getSupportActionBar().getTitle();
        assertEquals(main.getString(R.string.nav_drawer_my_vision), title.toString());
        // The title must carry exactly one TypefaceSpan, so a plain unstyled string fails.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class).length);

        ListView drawer = main.findViewById(R.id.nav_drawer_list);
        // Row 0 has no fragment class. Its click is checked instead by the AuthenticationActivity
        // start read after the loop.
        Class<?>[] rows = {null, HomeFragment.class, VisionFragment.class, HelpFragment.class, TestimonialFragment.class, PaymentFragment.class};
        // Rows are clicked from last to first so the row 0 click comes last, and its started
        // activity is checked right after the loop.
        for (int row = rows.length - 1; row >= 0; row--) {
            drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
            // Each click gets half a second for the fragment transaction to land before
            // content_container is checked.
            idleFor(500);
            assertTrue("row " + row, row == 0 || rows[row].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_container)));
        }
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The options menu is inflated by hand into a fresh MenuBuilder, and its action_pace item
        // is passed to onOptionsItemSelected to open PaceDialogFragment.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_pace));
        idleFor(500);
        assertNotNull(fragment(main, PaceDialogFragment.class));
    }

    @Test
    public void blockedUserIsOfferedTheUpgrade() {
        mServer = BackendServer.start(BACKEND_PORT);
        // With a zero-length trial, the user set up below is expected to be blocked, which is what
        // makes the progress wheel open HPStateAlertMessageDialog.
        mServer.setTrialLength(Duration.ZERO);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
        MainActivity main = main(null);
        fragment(main, LevelProgressFragment.class).getView().findViewById(R.id.progress_wheel).performClick();
        idleFor(500);
        assertNotNull(fragment(main, HPStateAlertMessageDialog.class));
        // The dialog's upgrade button must replace the main content with PaymentFragment.
        main.findViewById(R.id.upgrade_button).performClick();
        idleFor(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof PaymentFragment);
    }

    @Test
    public void drSharpMessageShowsOnceFromFreshData() {
        evaluatedUser();
        // awaitDelivery waits for the delivery triggered by starting the trial before the first
        // MainActivity is built.
        awaitDelivery(() -> data().startTrialSubscription("com.gartenex.android.trial"));
        assertNotNull(main(null).getSupportFragmentManager().findFragmentByTag(MainActivity.WEB_MESSAGE_TAG));
        // A second MainActivity built from the same data must find no WEB_MESSAGE_TAG fragment, so
        // the message is shown once per fresh delivery, not once per activity.
        assertNull(main(null).getSupportFragmentManager().findFragmentByTag(MainActivity.WEB_MESSAGE_TAG));
    }

    @Test
    public void paceChangeIsSentAndTheNextSessionFollowsIt() {
        evaluatedUser();
        MainActivity main = main(null);
        main.onChangePaceClicked();
        idleFor(500);
        ViewGroup paces = fragment(main, PaceDialogFragment.class).getView().findViewById(R.id.pace_container);
        // Child 1 is the second pace option. Picking it must update local session data at once,
        // giving timeBeforeTrial 700, before any server check.
        paces.getChildAt(1).performClick();
        assertEquals(700, data().getCurrentSessionData().getRegular().getSessionParams().getTimeBeforeTrial());
        // Polls the stored session document of the first user id until it records pace 4, which
        // shows the change was sent.
        idleUntil(() -> mServer.sessionDocument(mServer.userIds().get(0)).contains("<TrainingPace last=\"4\">"));
        // The refresh replaces local data with the server's copy, so the two asserts below prove
        // the server kept both the 700 and the last used pace id 4.
        awaitDelivery(() -> data().refreshSessionData());
        PsyData next = data().getCurrentSessionData();
        assertEquals(700, next.getRegular().getSessionParams().getTimeBeforeTrial());
        assertEquals(4, next.getTrainingPaceDict().getLastUsedItemId());
    }

    @Test
    public void startIsRefusedWhenNotRecommendedWaitingTooEarlyOrARecordIsPending() {
        evaluatedUser();
        // After completeSession(true), the start is expected to be refused with the
        // not-recommended message, and that dialog's label then starts VisionTestIntroActivity.
        TestSupport.completeSession(true);
        MainActivity main = main(null);
        assertRefused(main, R.string.system_session_data_not_recommended_now_message);
        fragment(main, CustomAlertMessageDialog.class).getView().findViewById(R.id.label).performClick();
        assertEquals(VisionTestIntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The next cases change the cached PsyData in place with no server call. State WAIT gives
        // the blocked message. Back in OPEN, a validFrom 60000 ms ahead gives the not-usable-now
        // message.
        PsyData data = data().getCurrentSessionData();
        data.getUserData().getUserStatus().setState(PsyProgramStateEnum.WAIT);
        assertRefused(main, R.string.system_user_blocked_message);
        data.getUserData().getUserStatus().setState(PsyProgramStateEnum.OPEN);
        data.getRegular().setValidFrom(new Date(System.currentTimeMillis() + 60000));
        assertRefused(main, R.string.system_session_data_not_usable_now);

        // An upload that fails keeps the record, which blocks sessions until a refresh resends it.
        mServer.stop();
        // playSession is given a lambda that answers each trial with its correct answer, and with
        // the server stopped the hand-over must report FAILED.
        final SessionRecord record = TestSupport.playSession(true, trial -> trial.getCorrectAnswer());
        assertEquals(DeliveryResult.FAILED, awaitDelivery(() -> data().setMandatorySessionResults(record)).getDeliveryResult());
        assertRefused(main, R.string.system_mandatory_session_data_not_sent);
        // A new server on the same port takes the resend. The refresh must clear the pending
        // record, and the first upload for that user must carry the record's creation timestamp.
        mServer = BackendServer.start(BACKEND_PORT);
        awaitDelivery(() -> data().refreshSessionData());
        assertFalse(data().isMandatorySessionResultsAvailable());
        assertTrue(mServer.uploads(record.getUserId()).get(0).contains("<CreationTimeStamp>" + record.getCreationTimeStamp() + "<"));
    }

    /**
     * Taps start and waits half a second. It then reads the CustomAlertMessageDialog found by its
     * class-name tag and checks that it shows the given string and that no activity was started.
     * getNextStartedActivity consumes the queued intent, so each call sees only starts made since
     * the previous read.
     */
    private static void assertRefused(MainActivity main, int message) {
        main.onStartPsySessionClicked();
        idleFor(500);
        TextView shown = main.getSupportFragmentManager().findFragmentByTag(CustomAlertMessageDialog.class.getName()).getView().findViewById(R.id.message);
        assertEquals(main.getString(message), shown.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Assigns mServer so that tearDown can stop it.
     */
    private void evaluatedUser() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
    }

    private static SessionDataManager data() {
        return ServiceContext.getService(SessionDataManager.class);
    }

    /**
     * A null intent falls back to ApplicationUtils.getMainActivityIntent with false. The
     * 1.5-second idle gives start-up work time to finish before callers inspect fragments.
     */
    static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent != null ? intent
                : ApplicationUtils.getMainActivityIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        idleFor(1500);
        return main;
    }
}
