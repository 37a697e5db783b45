/*
 * Walks QuestionnaireActivity from its goals page through Q1Fragment, Q2Fragment and Q3Fragment,
 * then confirms the eye-condition alert. It checks that ProgressFragment appears, that
 * MainActivity is started, and that the server's session document for the user holds the answers.
 * It then builds that MainActivity from the started intent and checks that its start button opens
 * VisionTestIntroActivity. page waits for each fragment to take content_container before its view
 * is used, so clicks never land on the previous page. The server is started, then
 * TestSupport.launch and createUser run, all before the activity is built.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.dialog.QuestionnaireAlertDialog;
import com.gartenex.android.core.ui.fragment.questionnaire.Q1Fragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q2Fragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q3Fragment;
import com.gartenex.android.core.ui.fragment.registration.ProgressFragment;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /** Waits for the page of that class and returns its view. */
    private static View page(final QuestionnaireActivity activity, final Class<?> type) {
        // content_container changes only after the transaction queued by the previous click runs,
        // hence the polling.
        idleUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_container)));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    @Test
    public void answersReachServerAndIntroOpens() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // The user id is read before the questionnaire starts so the server's document can be
        // looked up by it at the end.
        final int userId = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserProfile().getUserId();
        final QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();

        // goals: the first one is chosen already
        activity.findViewById(R.id.next_button).performClick();
        // distance glasses only
        View q1 = page(activity, Q1Fragment.class);
        // The document check below expects WEAR:2 for this row 1 answer.
        shadowOf((ListView) q1.findViewById(R.id.questions_list)).performItemClick(1);
        q1.findViewById(R.id.next_button).performClick();
        View q2 = page(activity, Q2Fragment.class);
        NumberPicker birthYear = (NumberPicker) q2.findViewById(R.id.age_picker);
        // NumberPicker.setValue does not fire the change listener, so the listener is called by
        // hand with old value 1971 and new value 1970; the server document must then show
        // AGE:1970.
        birthYear.setValue(1970);
        shadowOf(birthYear).getOnValueChangeListener().onValueChange(birthYear, 1971, 1970);
        q2.findViewById(R.id.next_button).performClick();
        // an eye condition: yes, confirmed
        View q3 = page(activity, Q3Fragment.class);
        // Row 0 answers yes, which leads the next click to raise QuestionnaireAlertDialog;
        // MEDICAL:2 is expected for it.
        shadowOf((ListView) q3.findViewById(R.id.questions_list)).performItemClick(0);
        q3.findViewById(R.id.next_button).performClick();
        // The dialog is found by its class-name tag. Its confirm button lives in the Dialog's own
        // view tree, not the activity's, hence getDialog().findViewById.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(QuestionnaireAlertDialog.class.getName()) != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(QuestionnaireAlertDialog.class.getName()))
                .getDialog().findViewById(R.id.questionnaire_alert_confirm_button).performClick();
        page(activity, ProgressFragment.class);

        // peek waits without consuming the intent, so getNextStartedActivity below still returns
        // it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The answers are matched only up to GOALS:, so the goal value itself is not pinned.
        idleUntil(() -> mServer.sessionDocument(userId).contains("<Q1Answers>WEAR:2;MEDICAL:2;AGE:1970;GOALS:"));

        // the main screen before the first evaluation starts the vision-test intro
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // its start button ignores a tap within a second of the last one (none, at time 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The start button must open VisionTestIntroActivity for a user with no evaluation yet.
        home.findViewById(R.id.start_ve_start).performClick();
        assertEquals(VisionTestIntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
