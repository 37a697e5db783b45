/*
 * Runs a user through the first evaluation against a local backend and opens the evaluation
 * summary for the resulting score. It checks that the forecast fragment shows the benefits text
 * matching that score. It then opens the forecast's dialog with a touch on its title and checks
 * that restart logs the user out, starts the welcome screen and finishes the summary.
 */
package com.gartenex.android.core.ui.dialog;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.fragment;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.VisionEvaluationSummaryActivity;
import com.gartenex.android.core.ui.activity.WelcomeActivity;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramForecastFragmentTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    @Test
    public void forecastShowsTheBenefitsAndItsLogoutRestartsTheProgram() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
        // The score is read back from the session data, so the expected text below is derived from
        // the same value the summary shows.
        PsyScore score = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getVTestChartData().getScore();
        VisionEvaluationSummaryActivity summary = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class,
                ApplicationUtils.getVisionEvaluationSummaryActivityIntent(RuntimeEnvironment.getApplication(), score, true, false)).setup().get();
        idleFor(1000);
        ProgramForecastFragment forecast = fragment(summary, ProgramForecastFragment.class);
        // The expected text follows the score's base: 95 or more gives the prevention text, 37 up
        // to 94 the fit text, and anything lower the no-fit text. A base of 50, for example,
        // expects e_test_result_fit.
        int benefits = score.getBase() >= 95 ? R.string.e_test_result_prevention : score.getBase() >= 37 ? R.string.e_test_result_fit : R.string.e_test_result_no_fit;
        assertEquals(summary.getString(benefits), ((TextView) forecast.getView().findViewById(R.id.benefits_description)).getText().toString());

        // A second of looper time passes before the title is touched.
        idleFor(1000);
        TextView title = forecast.getView().findViewById(R.id.forecast_title);
        // A single ACTION_DOWN at x = getRight() - 1, y = 1, with no matching up event, is what
        // this test uses to open the dialog that holds the restart button.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, title.getRight() - 1, 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.restart).performClick();
        // Restart must do three things at once: start the welcome screen, end the login and finish
        // the summary.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ServiceContext.getService(AuthenticationManager.class).isLoggedIn());
        assertTrue(summary.isFinishing());
    }
}
