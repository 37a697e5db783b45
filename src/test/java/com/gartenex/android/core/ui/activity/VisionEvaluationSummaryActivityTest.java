/*
 * Opens VisionEvaluationSummaryActivity with the intent the vision test would build, using the
 * current session data's chart score and the flags false and true, then follows get_started_btn to
 * PaymentFragment. It waits for the payment fragment's three child pages and checks that the
 * cancel image on the third is visible. Clicking that image must start MainActivity and finish the
 * summary activity. A local BackendServer, TestSupport.launch and createUser come first so that
 * SessionDataManager holds data to read the score from.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.fragment.payment.PaymentFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisionEvaluationSummaryActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    @Test
    public void getStartedShowsUpgradeAndSkipGoesToMainScreen() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // as the vision test opens it
        Intent intent = ApplicationUtils.getVisionEvaluationSummaryActivityIntent(RuntimeEnvironment.getApplication(),
                ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getVTestChartData().getScore(), false, true);
        final VisionEvaluationSummaryActivity activity = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class, intent).setup().get();

        activity.findViewById(R.id.get_started_btn).performClick();
        // The click replaces content_container later, so the test polls until it holds
        // PaymentFragment.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof PaymentFragment);
        Fragment payment = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // the last onboarding page offers to skip
        idleUntil(() -> payment.getChildFragmentManager().getFragments().size() == 3);
        View skip = payment.getChildFragmentManager().getFragments().get(2).getView().findViewById(R.id.payment_cancel_img);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();

        // Skipping must both start MainActivity and finish this activity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
