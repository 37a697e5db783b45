package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.fragment;
import static com.gartenex.android.TestSupport.idleFor;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.component.IntroDialog;
import com.gartenex.android.core.ui.component.OngoingTestResultsDialog;
import com.gartenex.android.core.ui.component.OngoingTestStartDialog;
import com.gartenex.android.core.ui.component.PauseDialog;
import com.gartenex.android.core.ui.component.VisionTestSystemAlertDialog;
import com.gartenex.android.core.ui.dialog.SessionSummaryDialog;
import com.gartenex.android.core.ui.dialog.congrats.SessionCompleteDialog;
import com.gartenex.android.core.ui.fragment.LevelProgressFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VisionTestActivityTest {

    /** The buttons that lead on from a dialog, then the answer buttons with the answers they give. */
    private static final int[] NEXT = {R.id.intro_start_button, R.id.img_start_dialog_start_button, R.id.next_round,
            R.id.tut_img_text_start_dialog_start_button, R.id.resume_button};
    private static final int[] BUTTONS = {R.id.eleft, R.id.etop, R.id.ebottom, R.id.eright, R.id.yes_left, R.id.no_right,
            R.id.first_left, R.id.second_right, R.id.left_left, R.id.right_right};
    private static final String[] ANSWERS = {"LEFT", "UP", "DOWN", "RIGHT", "YES", "NO", "FIRST", "SECOND", "LEFT", "RIGHT"};

    private BackendServer mServer;
    private final List<String> mLevelScores = new ArrayList<>();
    private int mFirstDialog;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    @Test
    public void trainingSessionIsPlayedOnScreenUploadedAndShownAtHome() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
        VisionTestActivity activity = startVisionTest();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IntroDialog);
        assertEquals(3, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.levels_bar)).getChildCount());
        activity.onPauseButtonClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PauseDialog);
        play(activity, () -> fragment(activity, SessionSummaryDialog.class) != null, n -> n % 4 == 3);

        View summary = fragment(activity, SessionSummaryDialog.class).getView();
        idleUntil(() -> {
            idleFor(100);
            return summary.findViewById(R.id.home_btn).isShown()
                    && ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getRegular().getSessionId() == 2;
        });
        String record = mServer.uploads(mServer.userIds().get(0)).get(1);
        List<String> points = new ArrayList<>();
        for (Matcher m = Pattern.compile("<Points>(\\d+)<").matcher(record); m.find(); ) {
            points.add(String.format("%,d", Integer.parseInt(m.group(1))));
        }
        assertEquals(points, mLevelScores);
        int total = number(record, "Total_Score") + number(record, "Frequency_Bonus");
        assertEquals(String.format("%,d", total), ((TextView) summary.findViewById(R.id.session_total)).getText().toString());

        // The confetti animates endlessly: frames must follow the clock, or the looper never idles.
        ShadowChoreographer.setPaused(true);
        summary.findViewById(R.id.home_btn).performClick();
        idleFor(1000);
        fragment(activity, SessionCompleteDialog.class).getView().findViewById(R.id.home_btn).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idleFor(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.hp_session)).getText().toString());
        LevelProgressFragment level = fragment(main, LevelProgressFragment.class);
        assertEquals(total, ((TrainingLevel) level.getArguments().getSerializable("data")).getCurrentScore());
    }

    @Test
    public void periodicContrastTestShowsTheServersResultAndMayBeRepeated() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        final int[] trials = {0};
        TestSupport.awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).setMandatorySessionResults(
                TestSupport.playSession(false, t -> trials[0]++ % 3 > 0 ? t.getCorrectAnswer() : new PsyEngineAnswerTopBottomRightLeft(
                        t.getCorrectAnswer().toString().equals("UP") ? PsyEngineAnswerUpDownRightLeftEnum.DOWN : PsyEngineAnswerUpDownRightLeftEnum.UP))));
        for (int i = 0; i < 3; i++) {
            TestSupport.completeSession(true);
        }
        VisionTestActivity activity = startVisionTest();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OngoingTestStartDialog);
        play(activity, () -> ShadowDialog.getLatestDialog() instanceof VisionTestSystemAlertDialog, n -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.system_alert_start_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OngoingTestStartDialog);
        play(activity, () -> ShadowDialog.getLatestDialog() instanceof OngoingTestResultsDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_start_button).isEnabled(), n -> false);

        Matcher cs = Pattern.compile("<CS [^>]*improvement=\"([^\"]+)\"").matcher(mServer.sessionDocument(mServer.userIds().get(0)));
        assertTrue(cs.find());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_right_text_top);
        assertEquals(activity.getString(R.string.e_test_result_cs_ongoing, (Float.parseFloat(cs.group(1)) * 100) + "%"), shown.getText().toString());
        assertEquals(6, mServer.uploads(mServer.userIds().get(0)).size());
        play(activity, () -> ShadowDialog.getLatestDialog() instanceof IntroDialog, n -> false);
    }

    private VisionTestActivity startVisionTest() {
        mFirstDialog = ShadowDialog.getShownDialogs().size();
        VisionTestActivity activity = Robolectric.buildActivity(VisionTestActivity.class,
                ApplicationUtils.getVisionTestActivityIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The device gives the trial area a surface to draw on.
        final Bitmap screen = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) activity.findViewById(R.id.psy_area)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idleFor(2000);
        return activity;
    }

    /**
     * Plays on screen until done: goes on from each dialog and answers each trial through its
     * answer button, rightly unless wrong says otherwise for the answer's index.
     */
    private void play(VisionTestActivity activity, Callable<Boolean> done, IntPredicate wrong) throws Exception {
        View content = activity.findViewById(R.id.content_container);
        int answered = 0;
        long end = System.currentTimeMillis() + 120000;
        while (!done.call()) {
            assertTrue("session stuck", System.currentTimeMillis() < end);
            idleFor(10);
            Thread.sleep(1);
            Dialog dialog = null;
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog d : shown.subList(mFirstDialog, shown.size())) {
                dialog = d.isShowing() ? d : dialog;
            }
            for (int i = 0; dialog != null && i < NEXT.length; i++) {
                View button = dialog.findViewById(NEXT[i]);
                if (button != null && button.isShown() && button.isEnabled()) {
                    if (NEXT[i] == R.id.next_round) {
                        mLevelScores.add(((TextView) dialog.findViewById(R.id.score)).getText().toString());
                    }
                    button.performClick();
                    break;
                }
            }
            IPsyEngineTrial trial = (IPsyEngineTrial) content.getTag();
            for (int i = 0; dialog == null && trial != null && trial.getUserAnswer() == null && i < BUTTONS.length; i++) {
                View button = activity.findViewById(BUTTONS[i]);
                ViewGroup buttons = (ViewGroup) button.getParent();
                if (buttons.isShown() && ANSWERS[i].equals(trial.getCorrectAnswer().toString())) {
                    button = wrong.test(answered++) ? buttons.getChildAt(buttons.getChildAt(0) == button ? 1 : 0) : button;
                    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                }
            }
        }
    }

    private static int number(String record, String element) {
        Matcher m = Pattern.compile("<" + element + ">(\\d+)<").matcher(record);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }
}
