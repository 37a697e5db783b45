/*
 * Drives the app under Robolectric against a local backend server, from the main screen through
 * the first vision evaluation and then the first training session, playing the tutorial each block
 * opens. playBlockTutorial catches the tutorial activity that the vision test screen starts for a
 * result and builds it from that intent. It then clicks through the instruction dialog, gives the
 * answers through answer, closes the result dialog and hands the result back to the vision test
 * screen. await and answer poll the UI, because the tutorial moves on its own timers and thread.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.VisionTestPlayer;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.ui.activity.VisionTestActivity;
import com.gartenex.android.core.ui.activity.VisionTestIntroActivity;
import com.gartenex.android.core.ui.component.IntroDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestISSDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestResultDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialSingleTargetISSDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialSingleTargetResultDialog;
import com.gartenex.android.core.ui.fragment.intro.AttentionFragment;
import com.gartenex.android.core.ui.fragment.intro.FBRFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
        // Twenty seconds of wall time bound the wait. Each round calls idleFor(50) and then sleeps
        // 10 ms, and the assertion fails the test once the deadline passes, so a stuck tutorial
        // does not loop forever.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idleFor(50);
            Thread.sleep(10);
        }
    }

    private static View startButton() {
        // The instruction and result dialogs both use this button id, so one lookup serves either
        // step; it reads whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_start_button);
    }

    /**
     * Taps an answer button once the answers ask for one: shown with none blinking, as the single
     * target introduction shows them to demonstrate. The layout wires the button to the activity by
     * android:onClick.
     */
    private static void answer(TutorialVisionEvaluationActivity activity, int container, int button) throws Exception {
        final ViewGroup answers = activity.findViewById(container);
        // Only the first two children of the container are checked for a running animation.
        await(() -> answers.getVisibility() == View.VISIBLE
                && answers.getChildAt(0).getAnimation() == null && answers.getChildAt(1).getAnimation() == null);
        activity.findViewById(button).performClick();
        // Waiting for the answers to hide keeps the next tap from landing on the same question.
        await(() -> answers.getVisibility() != View.VISIBLE);
    }

    /**
     * Starts the block the vision test screen shows with its intro dialog, plays the tutorial it
     * opens from its instructions through the given answers to its result, hands the tutorial's
     * result back and waits for the first trial of the block that follows.
     */
    private static void playBlockTutorial(final VisionTestPlayer player, TutorialType type, Class<? extends Dialog> instructions,
            Class<? extends Dialog> result, int container, int... buttons) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IntroDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.intro_start_button).performClick();
        // The intro's start button makes the vision test screen start the tutorial for a result.
        // Its intent must name the tutorial activity and carry the block's type name under
        // EXTRAS_KEY_TYPE.
        ShadowActivity.IntentForResult started = shadowOf(player.activity).getNextStartedActivityForResult();
        assertEquals(TutorialVisionEvaluationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type.name(), started.intent.getStringExtra(TutorialVisionEvaluationActivity.EXTRAS_KEY_TYPE));
        // Robolectric also records a start for result in the plain started-activity queue. Taking
        // that entry off here keeps a later getNextStartedActivity on this screen from returning
        // it.
        shadowOf(player.activity).getNextStartedActivity();
        TutorialVisionEvaluationActivity tutorial = Robolectric.buildActivity(TutorialVisionEvaluationActivity.class, started.intent).setup().get();

        // The start button becomes enabled some time after the dialog appears, so the wait covers
        // both conditions.
        await(() -> instructions.isInstance(ShadowDialog.getLatestDialog()) && startButton().isEnabled());
        Dialog shown = ShadowDialog.getLatestDialog();
        startButton().performClick();
        // The instruction dialog must be closed straight after the click, with no idling in
        // between.
        assertFalse(shown.isShowing());
        for (int button : buttons) {
            answer(tutorial, container, button);
        }
        await(() -> result.isInstance(ShadowDialog.getLatestDialog()) && startButton().isEnabled());
        startButton().performClick();
        // Starting from the result dialog ends the tutorial activity.
        assertTrue(tutorial.isFinishing());

        // Delivers the tutorial's own result code and intent to the vision test screen as if the
        // system had returned them.
        shadowOf(player.activity).receiveResult(started.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        final View content = player.activity.findViewById(R.id.content_container);
        // The first argument is the condition waited for, the content container having a tag; the
        // vision test screen must still be running afterwards.
        player.play(() -> content.getTag() != null, trial -> false);
        assertFalse(player.activity.isFinishing());
    }

    @Test
    public void blockTutorialsRunFromTheirSessionsToTheirEndAndTheBlockFollows() throws Exception {
        // Every media source reports a 200 ms duration and no preparation delay, so any sound the
        // screens play ends quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();

        // The first evaluation, started from the main screen through the vision-test intro.
        ServiceContext.getService(PreferenceService.class).put(VisionTestIntroActivity.PREF_KEY_DISCLAIMER_SHOWED, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                ApplicationUtils.getMainActivityIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Two seconds of looper time let the main screen load before its start button is used.
        idleFor(2000);
        main.findViewById(R.id.start_ve_start).performClick();
        final VisionTestIntroActivity intro = Robolectric.buildActivity(VisionTestIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil(() -> intro.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AttentionFragment);
        intro.findViewById(R.id.next_button).performClick();
        idleUntil(() -> intro.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FBRFragment);
        intro.findViewById(R.id.fbr_right_btn).performClick();
        intro.findViewById(R.id.fbr_start_btn).performClick();
        Intent visionTest = shadowOf(intro).getNextStartedActivity();
        assertEquals(VisionTestActivity.class.getName(), visionTest.getComponent().getClassName());

        // The E test tutorial takes three answers, right, top and left, from the E buttons.
        playBlockTutorial(new VisionTestPlayer(visionTest), TutorialType.ETEST, TutorialETestISSDialog.class,
                TutorialETestResultDialog.class, R.id.ebutton_container, R.id.eright, R.id.etop, R.id.eleft);

        // The first training session. A wrong answer asks its stage again; the right one then steps
        // back and asks it once more.
        TestSupport.completeSession(false);
        playBlockTutorial(new VisionTestPlayer(), TutorialType.SINGLE_TARGET, TutorialSingleTargetISSDialog.class,
                TutorialSingleTargetResultDialog.class, R.id.yes_no_button_container,
                R.id.no_button, R.id.yes_button, R.id.yes_button, R.id.no_button, R.id.yes_button);
    }
}
