package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineExitReasonEnum;
import com.gartenex.android.core.engine.logger.business.BlockRecord;
import com.gartenex.android.core.engine.logger.business.TrialRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.component.AnimationSurfaceView;
import com.gartenex.android.core.ui.component.TrainingProgressOverviewBar;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class VisionTestActivityTest {

    /** The answer buttons in the order of the answer's direction (UP, DOWN, RIGHT, LEFT). */
    private static final int[] BUTTONS = {R.id.etop, R.id.ebottom, R.id.eright, R.id.eleft};
    /** Players: one who sees every target, one who sees none. */
    private static final Function<IPsyEngineTrial, Integer> SEES_ALL = trial ->
            ((PsyEngineAnswerTopBottomRightLeft) trial.getCorrectAnswer()).getAnswer().ordinal();
    private static final Function<IPsyEngineTrial, Integer> SEES_NONE = trial -> (SEES_ALL.apply(trial) + 1) % 4;

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /** Starts the vision test, and gives its trial area the surface a device gives once it shows. */
    private static VisionTestActivity startTest() {
        VisionTestActivity activity = Robolectric.buildActivity(VisionTestActivity.class).setup().get();
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        ((AnimationSurfaceView) activity.findViewById(R.id.psy_area)).surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null));
        return activity;
    }

    /**
     * Plays as the player says: starts each round (and a round that a rule repeats), and once a
     * trial's answer buttons show, touches the one of the player's direction; lets the clock run
     * until the condition holds.
     */
    private static void play(VisionTestActivity activity, Function<IPsyEngineTrial, Integer> player, Callable<Boolean> until) throws Exception {
        View content = activity.findViewById(R.id.content_container);
        long end = System.currentTimeMillis() + 120000;
        while (!until.call()) {
            assertTrue("timed out playing", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                for (int start : new int[] {R.id.intro_start_button, R.id.rule_triggered_start_button}) {
                    if (dialog.isShowing() && dialog.findViewById(start) != null) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        dialog.findViewById(start).performClick();
                    }
                }
            }
            IPsyEngineTrial trial = (IPsyEngineTrial) content.getTag();
            if (activity.findViewById(R.id.ebutton_container).getVisibility() == View.VISIBLE && trial.getUserAnswer() == null) {
                activity.findViewById(BUTTONS[player.apply(trial)])
                        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
    }

    /** Plays the vision test until it opens the summary, and returns the summary's intent. */
    private static Intent playToSummary(Function<IPsyEngineTrial, Integer> player) throws Exception {
        final VisionTestActivity activity = startTest();
        play(activity, player, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisionEvaluationSummaryActivity.class.getName(), summary.getComponent().getClassName());
        return summary;
    }

    /** The blocks of the one record the server stored for the user. */
    private List<BlockRecord> storedBlocks() throws Exception {
        int userId = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserProfile().getUserId();
        List<String> uploads = mServer.uploads(userId);
        assertEquals(1, uploads.size());
        return ApplicationUtils.deserializeSessionRecord(uploads.get(0)).getBlockRecords();
    }

    @Test
    public void eTestAnsweredByButtonsIsUploadedAndSummaryShowsScore() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();

        Intent summary = playToSummary(SEES_ALL);
        for (BlockRecord block : storedBlocks()) {
            // seeing every target, each block ends past its easiest level
            assertEquals(PsyEngineExitReasonEnum.UNDERFLOW, block.getExitReason());
            // the logger's response-time statistics are those of the trials it recorded
            assertTrue(block.getTrialRecords().stream().allMatch(TrialRecord::isUserAnswerCorrect));
            double[] times = block.getTrialRecords().stream().mapToDouble(TrialRecord::getResponseTime).toArray();
            double mean = Arrays.stream(times).average().getAsDouble();
            double standardError = Math.sqrt(Arrays.stream(times).map(t -> (t - mean) * (t - mean)).sum() / (times.length - 1) / times.length);
            assertEquals((int) mean, block.getAverageCorrectResponseTime(), 0);
            assertEquals(standardError, block.getStdErrCorrectResponseTime(), standardError * 1e-6);
            assertEquals(0, block.getStdErrWrongResponseTime(), 0);
        }

        float score = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getVTestChartData().getScore().getCurrent();
        VisionEvaluationSummaryActivity summaryActivity = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class, summary).setup().get();
        assertEquals((int) score, ((TrainingProgressOverviewBar) summaryActivity.findViewById(R.id.my_vision_progress_bar)).getProgress());
    }

    @Test
    public void failedUploadIsKeptAndRetried() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        final VisionTestActivity activity = startTest();
        mServer.stop();

        final String retry = activity.getString(R.string.e_test_initial_err_description);
        play(activity, SEES_ALL, () -> retry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ServiceContext.getService(SessionDataManager.class).isMandatorySessionResultsAvailable());

        mServer = BackendServer.start(BACKEND_PORT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        play(activity, SEES_ALL, () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(ServiceContext.getService(SessionDataManager.class).isMandatorySessionResultsAvailable());
        storedBlocks();
    }

    @Test
    public void staircaseEndsEachBlock() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // seeing nothing, each block ends past its hardest level; the size block's overflow rule
        // repeats it once
        playToSummary(SEES_NONE);
        List<BlockRecord> blocks = storedBlocks();
        assertEquals(3, blocks.size());
        assertTrue(blocks.get(1).isCreatedByRule());
        for (BlockRecord block : blocks) {
            assertEquals(PsyEngineExitReasonEnum.OVERFLOW, block.getExitReason());
        }

        // a new user who sees two targets in three: the level goes up and down until the
        // reversals are used up
        ServiceContext.getService(AuthenticationManager.class).logout();
        TestSupport.createUser();
        playToSummary(trial -> trial.getInfo().getNumber() % 3 == 0 ? SEES_NONE.apply(trial) : SEES_ALL.apply(trial));
        for (BlockRecord block : storedBlocks()) {
            assertEquals(PsyEngineExitReasonEnum.MAX_REVERSALS_REACHED, block.getExitReason());
        }
    }
}
