package com.gartenex.android.core.ui.activity.tutorial;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestISSDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestResultDialog;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TutorialVisionEvaluationActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /** The tutorial runs on real timers and on its machine's thread, so both clocks have to go on. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idleFor(50);
            Thread.sleep(10);
        }
    }

    private static View startButton() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_start_button);
    }

    /** Taps an answer button once the answers show; the layout wires it to the activity by android:onClick. */
    private static void answer(TutorialVisionEvaluationActivity activity, int button) throws Exception {
        final View answers = activity.findViewById(R.id.ebutton_container);
        await(() -> answers.getVisibility() == View.VISIBLE);
        activity.findViewById(button).performClick();
        await(() -> answers.getVisibility() != View.VISIBLE);
    }

    @Test
    public void eTestTutorialGoesFromItsInstructionsThroughRightAnswersToItsResult() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialVisionEvaluationActivity.class)
                .putExtra(TutorialVisionEvaluationActivity.EXTRAS_KEY_TYPE, TutorialType.ETEST.name());
        TutorialVisionEvaluationActivity activity = Robolectric.buildActivity(TutorialVisionEvaluationActivity.class, intent).setup().get();

        await(() -> ShadowDialog.getLatestDialog() instanceof TutorialETestISSDialog && startButton().isEnabled());
        Dialog instructions = ShadowDialog.getLatestDialog();
        startButton().performClick();
        assertFalse(instructions.isShowing());
        answer(activity, R.id.eright);
        answer(activity, R.id.etop);
        answer(activity, R.id.eleft);
        await(() -> ShadowDialog.getLatestDialog() instanceof TutorialETestResultDialog && startButton().isEnabled());
        startButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
