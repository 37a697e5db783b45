/*
 * Robolectric tests that drive the vision test screen end to end against a local BackendServer.
 * Most tests start the server, launch the app and create a user through TestSupport.
 * VisionTestPlayer then answers trials until a stop condition holds, and a predicate picks the
 * trials it answers wrongly. Results are checked on both sides: in the records the server
 * received, parsed back into block records, and on the summary and home screens. The server field
 * is shared with tearDown, which stops it and calls TestSupport.endProcess after every test. The
 * last test drives AnimationSurfaceView directly from several threads and starts no server.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.fragment;
import static com.gartenex.android.TestSupport.idleFor;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.VisionTestPlayer;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum;
import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineExitReasonEnum;
import com.gartenex.android.core.engine.logger.business.BlockRecord;
import com.gartenex.android.core.engine.logger.business.TrialRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.component.AnimationSurfaceView;
import com.gartenex.android.core.ui.component.IntroDialog;
import com.gartenex.android.core.ui.component.OngoingTestResultsDialog;
import com.gartenex.android.core.ui.component.OngoingTestStartDialog;
import com.gartenex.android.core.ui.component.PauseDialog;
import com.gartenex.android.core.ui.component.TrainingProgressOverviewBar;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VisionTestActivityTest {

    /**
     * Stays null in the animation test, which starts no server, so tearDown checks it before
     * stopping.
     */
    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            // Every test binds the same BACKEND_PORT, so the server is stopped before the next
            // test starts its own.
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /** Plays the vision test until it opens the summary, and returns the summary's intent. */
    private static Intent playToSummary(Predicate<IPsyEngineTrial> wrong) throws Exception {
        final VisionTestPlayer player = new VisionTestPlayer();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // takes the same intent.
        player.play(() -> shadowOf(player.activity).peekNextStartedActivity() != null, wrong);
        Intent summary = shadowOf(player.activity).getNextStartedActivity();
        assertEquals(VisionEvaluationSummaryActivity.class.getName(), summary.getComponent().getClassName());
        return summary;
    }

    /** The blocks of the one record the server stored for the user. */
    private List<BlockRecord> storedBlocks() throws Exception {
        // The server keeps uploads per user id, so the id is read from the logged-in user's
        // current session data.
        int userId = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserProfile().getUserId();
        List<String> uploads = mServer.uploads(userId);
        // A missing or duplicated upload fails here, before anything is deserialized.
        assertEquals(1, uploads.size());
        return ApplicationUtils.deserializeSessionRecord(uploads.get(0)).getBlockRecords();
    }

    @Test
    public void eTestAnsweredByButtonsIsUploadedAndSummaryShowsScore() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();

        // No trial is marked wrong, so every trial is answered correctly.
        Intent summary = playToSummary(trial -> false);
        for (BlockRecord block : storedBlocks()) {
            // seeing every target, each block ends past its easiest level
            assertEquals(PsyEngineExitReasonEnum.UNDERFLOW, block.getExitReason());
            // the logger's response-time statistics are those of the trials it recorded
            assertTrue(block.getTrialRecords().stream().allMatch(TrialRecord::isUserAnswerCorrect));
            double[] times = block.getTrialRecords().stream().mapToDouble(TrialRecord::getResponseTime).toArray();
            double mean = Arrays.stream(times).average().getAsDouble();
            // Sample standard error of the mean: the squared deviations summed over n-1 give the
            // sample variance, a further division by n and a square root follow. For times 400 and
            // 600 the mean is 500, the squares sum to 20000, 20000/1/2 = 10000, so the result is
            // 100.
            double standardError = Math.sqrt(Arrays.stream(times).map(t -> (t - mean) * (t - mean)).sum() / (times.length - 1) / times.length);
            // The mean is truncated to int with zero tolerance, so a mean of 512.7 must be logged
            // as 512.
            assertEquals((int) mean, block.getAverageCorrectResponseTime(), 0);
            // The tolerance is relative: one millionth of the expected value.
            assertEquals(standardError, block.getStdErrCorrectResponseTime(), standardError * 1e-6);
            // With every answer correct there are no wrong response times, so their error must be
            // zero.
            assertEquals(0, block.getStdErrWrongResponseTime(), 0);
        }

        float score = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getVTestChartData().getScore().getCurrent();
        // Built from the very intent the test screen started, so the summary reads the extras that
        // screen sent.
        VisionEvaluationSummaryActivity summaryActivity = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class, summary).setup().get();
        // The progress bar holds the score truncated to int, so 73.9 must show as 73.
        assertEquals((int) score, ((TrainingProgressOverviewBar) summaryActivity.findViewById(R.id.my_vision_progress_bar)).getProgress());
    }

    @Test
    public void failedUploadIsKeptAndRetried() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        final VisionTestPlayer player = new VisionTestPlayer();
        // The server is stopped after the user exists and the screen is built, so the upload at
        // the end of the test fails.
        mServer.stop();

        // The error description string identifies the dialog that offers the retry.
        final String retry = player.activity.getString(R.string.e_test_initial_err_description);
        // String.valueOf turns the dialog's CharSequence message into a String, so equals compares
        // text rather than object types.
        player.play(() -> retry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), trial -> false);
        // After the failed upload the results are still held locally.
        assertTrue(ServiceContext.getService(SessionDataManager.class).isMandatorySessionResultsAvailable());

        // The server comes back on the same port before the retry is clicked, so the retry can
        // reach it.
        mServer = BackendServer.start(BACKEND_PORT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        player.play(() -> shadowOf(player.activity).peekNextStartedActivity() != null, trial -> false);
        // Once the retry succeeds, the locally held results are gone.
        assertFalse(ServiceContext.getService(SessionDataManager.class).isMandatorySessionResultsAvailable());
        // storedBlocks requires exactly one record, so the failed attempt stored nothing and the
        // retry uploaded only once.
        storedBlocks();
    }

    @Test
    public void staircaseEndsEachBlock() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // seeing nothing, each block ends past its hardest level; the size block's overflow rule
        // repeats it once
        playToSummary(trial -> true);
        List<BlockRecord> blocks = storedBlocks();
        // Two blocks plus the one repeat that the rule creates, and the rule-created block is the
        // second.
        assertEquals(3, blocks.size());
        assertTrue(blocks.get(1).isCreatedByRule());
        for (BlockRecord block : blocks) {
            assertEquals(PsyEngineExitReasonEnum.OVERFLOW, block.getExitReason());
        }

        // a new user who sees two targets in three: the level goes up and down until the
        // reversals are used up
        ServiceContext.getService(AuthenticationManager.class).logout();
        // A new user gets a fresh upload list, so storedBlocks' one-record check applies to the
        // second session alone.
        TestSupport.createUser();
        // Trials whose number is a multiple of 3 are missed, which is one trial in three.
        playToSummary(trial -> trial.getInfo().getNumber() % 3 == 0);
        for (BlockRecord block : storedBlocks()) {
            assertEquals(PsyEngineExitReasonEnum.MAX_REVERSALS_REACHED, block.getExitReason());
        }
    }

    @Test
    public void trainingSessionIsPlayedOnScreenUploadedAndShownAtHome() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // One session is completed first and is uploaded before the session played here.
        TestSupport.completeSession(false);
        VisionTestPlayer player = new VisionTestPlayer();
        VisionTestActivity activity = player.activity;
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IntroDialog);
        // The intro dialog's level bar has three entries.
        assertEquals(3, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.levels_bar)).getChildCount());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.intro_img).getBackground());
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.intro_body_text);
        assertTrue(hint.getText().toString().startsWith("How to play\n"));
        // The click handler is called with a null view and must open the pause dialog.
        activity.onPauseButtonClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PauseDialog);
        // Trials numbered 3, 7, 11 and so on (number % 4 == 3) are answered wrongly.
        player.play(() -> fragment(activity, SessionSummaryDialog.class) != null, trial -> trial.getInfo().getNumber() % 4 == 3);

        View summary = fragment(activity, SessionSummaryDialog.class).getView();
        // Each check advances the clock by 100 ms and stops once the home button shows and the
        // session data has moved on to session id 2.
        idleUntil(() -> {
            idleFor(100);
            return summary.findViewById(R.id.home_btn).isShown()
                    && ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getRegular().getSessionId() == 2;
        });
        // Index 1 is the second record uploaded for the only user, which is the session played on
        // screen here.
        String record = mServer.uploads(mServer.userIds().get(0)).get(1);
        List<String> points = new ArrayList<>();
        for (Matcher m = Pattern.compile("<Points>(\\d+)<").matcher(record); m.find(); ) {
            // Each Points value is formatted with grouping separators, such as 12345 as "12,345",
            // to match the level scores the player read from the screen.
            points.add(String.format("%,d", Integer.parseInt(m.group(1))));
        }
        assertEquals(points, player.levelScores);
        // The shown total is Total_Score plus Frequency_Bonus, so 1200 and 300 must show as
        // "1,500".
        int total = number(record, "Total_Score") + number(record, "Frequency_Bonus");
        assertEquals(String.format("%,d", total), ((TextView) summary.findViewById(R.id.session_total)).getText().toString());

        // The confetti animates endlessly: frames must follow the clock, or the looper never idles.
        ShadowChoreographer.setPaused(true);
        summary.findViewById(R.id.home_btn).performClick();
        // Lets the session-complete dialog appear before its home button is clicked.
        idleFor(1000);
        fragment(activity, SessionCompleteDialog.class).getView().findViewById(R.id.home_btn).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idleFor(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.hp_session)).getText().toString());
        LevelProgressFragment level = fragment(main, LevelProgressFragment.class);
        // The level fragment's TrainingLevel argument, stored under "data", must carry the same
        // total as the summary.
        assertEquals(total, ((TrainingLevel) level.getArguments().getSerializable("data")).getCurrentScore());
    }

    @Test
    public void periodicContrastTestShowsTheServersResultAndMayBeRepeated() throws Exception {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // A one-element array, so the answer lambda can change the counter.
        final int[] trials = {0};
        // Plays a session away from the screen. Counter values 0, 3, 6 and so on give a wrong
        // answer, and the other two trials in three give the correct one. The wrong answer is DOWN
        // when the correct one is UP, and UP otherwise.
        TestSupport.awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).setMandatorySessionResults(
                TestSupport.playSession(false, t -> trials[0]++ % 3 > 0 ? t.getCorrectAnswer() : new PsyEngineAnswerTopBottomRightLeft(
                        t.getCorrectAnswer().toString().equals("UP") ? PsyEngineAnswerUpDownRightLeftEnum.DOWN : PsyEngineAnswerUpDownRightLeftEnum.UP))));
        // Three completed sessions come before the start dialog that is awaited below.
        for (int i = 0; i < 3; i++) {
            TestSupport.completeSession(true);
        }
        VisionTestPlayer player = new VisionTestPlayer();
        VisionTestActivity activity = player.activity;
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OngoingTestStartDialog);
        // Every trial is answered wrongly until the system alert dialog appears.
        player.play(() -> ShadowDialog.getLatestDialog() instanceof VisionTestSystemAlertDialog, trial -> true);
        // the first periodic test's block opens its video tutorial
        assertEquals(String.format(activity.getString(R.string.e_test_tutorial_url), "en", "CS"),
                player.tutorials.get(0).getStringExtra(VideoPlayerActivity.EXTRAS_KEY_MEDIA_URL));
        // The alert's start button leads back to the start dialog of the next test.
        ShadowDialog.getLatestDialog().findViewById(R.id.system_alert_start_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OngoingTestStartDialog);
        // Every trial is answered correctly until the results dialog appears with its start button
        // enabled.
        player.play(() -> ShadowDialog.getLatestDialog() instanceof OngoingTestResultsDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_start_button).isEnabled(), trial -> false);

        // Reads the improvement attribute of the CS element in the server's session document.
        Matcher cs = Pattern.compile("<CS [^>]*improvement=\"([^\"]+)\"").matcher(mServer.sessionDocument(mServer.userIds().get(0)));
        assertTrue(cs.find());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tut_img_text_start_dialog_right_text_top);
        // The fraction is multiplied by 100 and concatenated as a float, so "0.25" must show as
        // "25.0%".
        assertEquals(activity.getString(R.string.e_test_result_cs_ongoing, (Float.parseFloat(cs.group(1)) * 100) + "%"), shown.getText().toString());
        assertEquals(6, mServer.uploads(mServer.userIds().get(0)).size());
        // The enabled start button lets the test run again, and play goes on until the intro
        // dialog appears.
        player.play(() -> ShadowDialog.getLatestDialog() instanceof IntroDialog, trial -> false);
    }

    @Test
    public void trialAreaStartedOrClearedInAnyStateEndsItsAnimation() throws Exception {
        // A single 480x480 bitmap serves as every frame and as the surface.
        final Bitmap screen = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        final List<AnimationSurfaceView> areas = new ArrayList<>();
        // One counter per area, incremented by that area's animation listener. At the end,
        // Arrays.toString prints their values.
        final AtomicInteger[] ends = {new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
        for (int i = 0; i < 3; i++) {
            areas.add(new AnimationSurfaceView(RuntimeEnvironment.getApplication()));
            areas.get(i).setAnimationListener(ends[i]::incrementAndGet);
        }

        // started twice and stopped before its surface exists, it returns without playing
        areas.get(0).setFrameSupplier(new AnimationSurfaceView.IFrameSupplier() {
            // Frame 1 is the last, so this supplier plays two frames of 100 ms each.
            public boolean isLastFrame(int frame) { return frame == 1; }
            public Bitmap supplyFrame(int frame) { return screen; }
            public long supplyFrameDuration(int frame) { return 100; }
        });
        // The first start runs on the test thread, before area 0 has any surface.
        areas.get(0).start();
        List<Thread> calls = new ArrayList<>();
        calls.add(new Thread(() -> { areas.get(0).start(); areas.get(0).stop(); }));

        // added frames play by themselves once the surface comes. A start meanwhile waits for their
        // end, and its own playback, with the frames played, ends at once; cleared frames end there.
        for (int i = 1; i < 3; i++) {
            for (int frame = 0; frame < 3; frame++) {
                // Three frames of 300 ms each, so one playback takes 900 ms of clock.
                areas.get(i).addFrame(screen, 300);
            }
            // From here on, areas 1 and 2 have a surface and begin playing their added frames.
            areas.get(i).surfaceCreated(VisionTestPlayer.surface(screen));
        }
        calls.add(new Thread(areas.get(1)::start));
        // Area 1's start and area 2's clearCache each run on their own thread while playback is
        // under way.
        calls.add(new Thread(areas.get(2)::clearCache));
        for (Thread call : calls) {
            // Daemon threads cannot keep the JVM alive if a call hangs. The isAlive check below
            // reports such a call instead.
            call.setDaemon(true);
            call.start();
        }
        // 200 rounds advance the looper clock by 2 s in total, well past the 900 ms of frames, and
        // each real 1 ms sleep lets the other threads run.
        for (int i = 0; i < 200; i++) {
            idleFor(10);
            Thread.sleep(1);
        }
        for (Thread call : calls) {
            assertFalse(call.isAlive());
        }
        // Area 0 never ended, area 1 ended twice (its frames and its own start) and area 2 ended
        // once, when its frames were cleared.
        assertEquals("[0, 2, 1]", Arrays.toString(ends));
    }

    /**
     * Returns the first run of digits inside the element and fails the test when there is none, so
     * "<Total_Score>1200<" gives 1200.
     */
    private static int number(String record, String element) {
        Matcher m = Pattern.compile("<" + element + ">(\\d+)<").matcher(record);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }
}
