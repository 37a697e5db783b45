/*
 * Runs a vision-test or training session: it decides which kind to start, has the engine build the
 * session on a background thread, and then moves through blocks and trials. It turns each trial's
 * frames into timed, partly pre-rendered bitmaps and reports progress, answers and results through
 * the View callbacks. A session must be started (startSession or the start methods) or restored
 * before nextBlock runs, and a block must exist before nextTrial runs. The session bundle, the
 * last and current block, the current trial and mIsEvaluationFinished are shared by all steps, and
 * the flag decides both tutorial lookup and how a finished session is reported.
 */
package com.gartenex.android.core.ui.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.gartenex.android.R;
import com.gartenex.android.core.engine.IPsyEngine;
import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineSessionBundle;
import com.gartenex.android.core.engine.business.PsyEngineSprite;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.device.model.DeviceScreen;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorial;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorials;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.model.PsyPlayerFrameWrapper;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VisionTestViewController {
    @Inject
    private SessionDataManager mSessionDataManager;

    @Inject
    private IPsyEngine mPsyEngine;

    @Inject
    private DeviceManager mDeviceManager;

    @Inject
    private ITracker mTracker;

    /**
     * Set by a starter task's background work or by restoreControllerState; nextBlock refuses to
     * run while it is null.
     */
    private PsyEngineSessionBundle mCurrentEngineSessionBundle;
    /**
     * Read when the session runs out of blocks, to check whether the final block was created by a
     * rule.
     */
    private IPsyEngineBlock mLastSessionBlock;
    private IPsyEngineBlock mCurrentSessionBlock;
    private IPsyEngineTrial mCurrentTrial;
    /**
     * In restoreControllerState it is rebuilt only for a trial not yet shown; otherwise the view
     * gets whatever list the field already holds.
     */
    private List<PsyPlayerFrameWrapper> mCurrentTrialFrames;
    private PsyData mCurrentSessionData;
    private final View mView;
    /**
     * Upper bound on the previous frame's aligned duration, in the same units, at or below which
     * the next frame's bitmap is pre-rendered.
     */
    private static int FRAME_DISPLAY_TIME_CACHING_LOWER_LIMIT = 100;
    /**
     * Mean of horizontal and vertical DPI, for example 400 and 420 give 410; passed to the engine
     * only for training sessions.
     */
    private final float mDisplayDensity;
    /**
     * True for training sessions and after an evaluation ends; it selects regular tutorials, block
     * numbering and the mandatory-results path.
     */
    private boolean mIsEvaluationFinished;

    public PsyEngineSessionBundle getPsyEngineSessionBundle() {
        return mCurrentEngineSessionBundle;
    }

    /**
     * Acts only while no bundle is held, so a second call keeps the existing state; it rebuilds
     * blocks from the engine and re-issues the last issued trial.
     */
    public void restoreControllerState(PsyEngineSessionBundle sessionBundle){

        if (mCurrentEngineSessionBundle == null) {
            mCurrentEngineSessionBundle = sessionBundle;
            mCurrentSessionData = mSessionDataManager.getCurrentSessionData();
            mLastSessionBlock = mPsyEngine.getLastBlock(sessionBundle);
            mCurrentSessionBlock = mPsyEngine.getCurrentBlock(sessionBundle);
            List<IPsyEngineTrial> trials = mCurrentSessionBlock.getAllIssuedTrials();

            // With no issued trials the view gets no onTrialFrames call and waits for nextTrial.
            if (trials.size() > 0) {
                mCurrentTrial = trials.get(trials.size()-1);

                //if trial isn't shown, we need to create frames for it
                if (!mCurrentTrial.isTrialShown()) {
                    mCurrentTrialFrames = prepareTrialFrames(mCurrentTrial, true);
                }

                // The start time is the moment of restore, not when the trial was first issued.
                mView.onTrialFrames(mCurrentTrial, mCurrentTrialFrames, SystemClock.elapsedRealtime());
            }
        }
    }



    public VisionTestViewController(View view) {
        mView = view;
        // Injection has to happen before mDeviceManager is read on the next line.
        ServiceContext.inject(this);

        DeviceScreen screen = mDeviceManager.getCurrentDevice().getDeviceScreen();
        mDisplayDensity = (screen.getXDPI() + screen.getYDPI()) / 2.0F;
    }

    /**
     * Routing: a user whose program status is INITIAL goes straight to the vision test, a NONE
     * test type goes to training, and any other type is handed to the view to choose.
     */
    public void startSession() {
        mView.onSessionStarted();

        mCurrentSessionData = mSessionDataManager.getCurrentSessionData();

        if (isFirstVisionEvaluation()) {
            startVisionTestSession();
        }

        else if (mCurrentSessionData.getVisionTest().getVTType() == PsyVisionTest.PsyVTTypeEnum.NONE) {
            startTrainingSession();
        }
        else {
            mView.onVisionTestSession();
        }
    }

    public void startTrainingSession() {
        // Set before the task runs so that nextBlock, reached from onPostExecute, already sees the
        // regular-session mode.
        mIsEvaluationFinished = true;
        (new VisionTrainingSessionStarterTask()).execute();
    }

    /**
     * Engine setup runs in doInBackground; onPostExecute then runs on the UI thread, where it
     * tracks the start and opens the first block.
     */
    private class VisionTrainingSessionStarterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Both coordinates use centerY, so the point sits at half the view height on each
            // axis, the same centre the frame bitmaps use.
            mCurrentEngineSessionBundle = mPsyEngine.startTrainingSession(new Point(mView.getViewRect().centerY(), mView.getViewRect().centerY()), mDisplayDensity, mCurrentSessionData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            int sessionId = mCurrentSessionData.getRegular().getSessionId();
            mTracker.trackEvent(ITracker.Event.TRAINING_SESSION_STARTED, "" + sessionId);
            nextBlock();
        }
    }

    public void startVisionTestSession() {
        // Cleared so that blocks use the vision-test tutorials and original block numbers until
        // the evaluation ends.
        mIsEvaluationFinished = false;
        (new VisionTestSessionStarterTask()).execute();
    }

    private class VisionTestSessionStarterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The user's age comes from the birth year alone, through determineUserAge.
            mCurrentEngineSessionBundle = mPsyEngine.startVisionTestSession(new Point(mView.getViewRect().centerY(), mView.getViewRect().centerY()), mCurrentSessionData, determineUserAge());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            nextBlock();
        }
    }

    /**
     * Shifts the current block to mLastSessionBlock and asks the engine for the next one; a null
     * block means the session is over.
     */
    public void nextBlock() {

        if (mCurrentEngineSessionBundle == null)
            throw new IllegalStateException("Session has been started yet, make sure startSession has been called first");

        mLastSessionBlock = mCurrentSessionBlock;
        mCurrentSessionBlock = mPsyEngine.getNextBlock(mCurrentEngineSessionBundle);

        if (mCurrentSessionBlock != null) {

            PsyTutorials psyTutorials;
            int blockNum;

            // Regular tutorials are matched on the block's number, vision-test tutorials on its
            // original number.
            if (getCurrentSessionType() == PsyVisionTest.PsyVTTypeEnum.NONE || mIsEvaluationFinished) {
                psyTutorials = mCurrentSessionData.getRegular().getTutorials();
                blockNum = mCurrentSessionBlock.getInfo().getNumber();
            }
            else {
                psyTutorials = mCurrentSessionData.getVisionTest().getTutorials();
                blockNum = mCurrentSessionBlock.getInfo().getOriginalNumber();
            }

            List<PsyTutorial> tutorials = null;
            // With no tutorial container the list stays null, and the view is given a null
            // tutorial.
            if (psyTutorials != null)
                tutorials = psyTutorials.getTutorials();

            mView.onBlockStarted(getTutorialForBlock(tutorials, blockNum), mCurrentSessionBlock.getInfo().getRule());
        } else {
            // The record is built before the branch because every ending reports it, apart from
            // the rule-created first-evaluation case, where onSessionEnded gets null.
            SessionRecord sessionRecord = mPsyEngine.createSessionRecord(mCurrentEngineSessionBundle);

            if (isFirstVisionEvaluation()) {
                // A first evaluation whose last block came from a rule sends only optional
                // results; otherwise it sends the full mandatory results.
                if (mLastSessionBlock.getInfo().isCreatedByRule()) {
                    mView.onSessionEnded(null);
                    mView.sendOptionalResults(sessionRecord);
                }
                else {
                    mView.onSessionEnded(sessionRecord);
                    mView.sendFullETestMandatoryResults(sessionRecord);
                }
                mPsyEngine.endSession(mCurrentEngineSessionBundle);
            } else {
                // Training sessions, or evaluations already marked finished, report mandatory
                // results and close the engine session.
                if (getCurrentSessionType() == PsyVisionTest.PsyVTTypeEnum.NONE || mIsEvaluationFinished) {
                    mView.onSessionEnded(sessionRecord);
                    mView.sendMandatoryResults(sessionRecord);
                    mPsyEngine.endSession(mCurrentEngineSessionBundle);
                }
                else {
                    // CS and RT tests store results in the view, close the session and mark the
                    // evaluation finished.
                    if (getCurrentSessionType() == PsyVisionTest.PsyVTTypeEnum.CS || getCurrentSessionType() == PsyVisionTest.PsyVTTypeEnum.RT) {
                        mView.onSessionEnded(sessionRecord);
                        mView.setVisionTestResults(sessionRecord);
                        mPsyEngine.endSession(mCurrentEngineSessionBundle);
                        mIsEvaluationFinished = true;
                    }
                    else {
                        // Any other test type reports optional results and marks the evaluation
                        // finished, so later blocks use the regular tutorials.
                        mView.onSessionEnded(sessionRecord);
                        mView.sendOptionalResults(sessionRecord);
                        mIsEvaluationFinished = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the first tutorial whose block equals blockNumber; a null list, an empty list or no
     * match gives null.
     */
    private PsyTutorial getTutorialForBlock(List<PsyTutorial> tutorials, int blockNumber) {
        if (tutorials != null && !tutorials.isEmpty()) {
            for (PsyTutorial tutorial : tutorials) {
                if (tutorial.getBlock() == blockNumber)
                    return tutorial;
            }
        }
        return null;
    }

    /**
     * Subtracts the birth year from the current calendar year, so a user whose birthday has not
     * yet come this year is counted one year older.
     */
    private int determineUserAge() {
        int year = mCurrentSessionData.getUserData().getUserProfile().getYearOfBirth();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return currentYear - year;
    }

    public void nextTrial() {
        if (mCurrentSessionBlock == null)
            throw new IllegalStateException("Session block has been started yet, make sure startNextBlock has been called first");

        // The time is taken before the engine call, so the start time includes trial and frame
        // preparation.
        long trialStartTime = SystemClock.elapsedRealtime();

        mCurrentTrial = mCurrentSessionBlock.getNextTrial();
        // Fires whether or not a trial came back.
        mView.onDataChanged();

        if (mCurrentTrial != null) {
            mCurrentTrialFrames = prepareTrialFrames(mCurrentTrial, true);
            mView.onTrialFrames(mCurrentTrial, mCurrentTrialFrames, trialStartTime);
        } else {
            // A block with a block type reports points and stars and waits; a block without one
            // counts as an evaluation block and moves straight to the next block.
            if (mCurrentSessionBlock.getSemantics().getBlockType() != null) {
                mView.onBlockEnded(mCurrentSessionBlock.getState().getCurrentBlockPoints(), mCurrentSessionBlock.getState().getStars());
            }
            else {
                mView.onEvaluationBlockEnded();
                nextBlock();
            }
        }

    }

    public void setTrialShown(boolean isShown) {
        // Needs a current trial; it is null before the first nextTrial and after a block runs out.
        mCurrentTrial.setTrialShown(isShown);
    }

    /**
     * Records an answer only for the current trial, compared by identity, and only if that trial
     * has no answer yet; it returns false for stale, duplicate or mismatched calls.
     */
    public boolean onAnswer(IPsyEngineTrial trial, AbstractPsyEngineAnswer answer) {

        if (mCurrentTrial != null && mCurrentTrial.getUserAnswer() == null && trial == mCurrentTrial) {
            mCurrentTrial.setUserAnswer(answer);

            // The correct answer is compared with equals, and the outcome goes to the view's right
            // or wrong callback.
            if (answer.equals(mCurrentTrial.getCorrectAnswer())) {
                mView.onRightAnswer();
            } else {
                mView.onWrongAnswer();
            }

            return true;
        }

        return false;
    }

    /**
     * Wraps each frame with its refresh-aligned duration and type, and pre-renders a bitmap only
     * when the previous frame's aligned duration is in (0, 100]. With durations 500, 50 and 300,
     * only the third frame gets a bitmap, because the first has no previous frame. Null or empty
     * frames give null.
     */
    public List<PsyPlayerFrameWrapper> prepareTrialFrames(IPsyEngineTrial trial, boolean cacheImages) {

        List<PsyEngineFrame> psyEngineFrames = trial.getFrames();

        if (psyEngineFrames != null && psyEngineFrames.size() > 0) {

            List<PsyPlayerFrameWrapper> frameWrappers = new ArrayList<>(psyEngineFrames.size());

            for (int i=0; i<psyEngineFrames.size(); i++) {
                PsyEngineFrame frame = psyEngineFrames.get(i);

                long previousFrameDuration = 0;
                if (i > 0) {
                    // The previous frame's duration is aligned again here rather than reused from
                    // the last pass.
                    previousFrameDuration = ApplicationUtils.alignDurationToRefreshRate(mDeviceManager.getCurrentDevice(), psyEngineFrames.get(i - 1).getDisplayTime());
                }
                long currentFrameDuration = ApplicationUtils.alignDurationToRefreshRate(mDeviceManager.getCurrentDevice(),frame.getDisplayTime());

                Bitmap bitmap = null;

                //pre-render the bitmap only when the previous frame is short but not zero-length
                if (previousFrameDuration <= FRAME_DISPLAY_TIME_CACHING_LOWER_LIMIT && previousFrameDuration > 0) {
                    bitmap = prepareTrialFrameBitmap(frame, cacheImages);
                }

                PsyPlayerFrameWrapper frameWrapper = new PsyPlayerFrameWrapper();
                frameWrapper.setFrameBitmap(bitmap);
                frameWrapper.setFrameDuration(currentFrameDuration);
                frameWrapper.setFrameType(frame.getFrameType());
                frameWrappers.add(frameWrapper);
            }

            return frameWrappers;
        }

        return null;
    }

    /**
     * Draws a square bitmap as wide as the view is high, clipped to a circle whose centre and
     * radius are centerY, which equals half the height when the rect's top is 0.
     */
    @SuppressLint("NewApi")
    public Bitmap prepareTrialFrameBitmap(PsyEngineFrame frame, boolean cacheImages) {
        Rect viewRect = mView.getViewRect();

        final Bitmap bmp = Bitmap.createBitmap(viewRect.height(), viewRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        //clip canvas with circle
        Path p = new Path();
        p.addCircle(viewRect.centerY(), viewRect.centerY(), viewRect.centerY(), Path.Direction.CCW);
        canvas.clipPath(p);

        List<PsyEngineSprite> sprites = frame.getSprites();
        if (sprites != null && sprites.size() > 0) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Sprites blend onto what is already drawn using OVERLAY.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

            for (PsyEngineSprite sprite: sprites) {
                // With cacheImages true each sprite image is taken through consumeImage, otherwise
                // through getImage.
                canvas.drawBitmap(cacheImages ? sprite.consumeImage() : sprite.getImage(), sprite.getLeftTop().x, sprite.getLeftTop().y, paint);
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // DST_OVER puts the gray only behind pixels already drawn, so it fills the circle's
        // background without covering the sprites.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        paint.setColor(mView.getContext().getResources().getColor(R.color.psy_main_gray));
        canvas.drawCircle(viewRect.centerY(), viewRect.centerY(), viewRect.centerY(), paint);

        return bmp;
    }

    /**
     * Callbacks the controller drives; getViewRect gives the geometry for the engine's centre
     * point and the frame bitmaps, and getContext supplies the gray colour.
     */
    public interface View {
        public Context getContext();
        public void onSessionStarted();
        public void onVisionTestSession();
        public void onBlockStarted(PsyTutorial tutorial, PsyRule rule);
        public void onTrialFrames(IPsyEngineTrial trial, List<PsyPlayerFrameWrapper> frames, long trialStartTime);
        public void setVisionTestResults(SessionRecord sessionRecord);
        public void sendMandatoryResults(SessionRecord sessionRecord);
        public void sendOptionalResults(SessionRecord sessionRecord);
        public void sendFullETestMandatoryResults(SessionRecord sessionRecord);
        public void onSessionEnded(SessionRecord sessionRecord);
        public void onDataChanged();
        public void onBlockEnded(int blockPoints, int blockStars);
        public void onWrongAnswer();
        public void onRightAnswer();
        public void onEvaluationBlockEnded();
        Rect getViewRect();
    }

    public IPsyEngineBlock getCurrentSessionBlock() {
        return mCurrentSessionBlock;
    }

    /**
     * Reads the current session data, so it needs startSession or restoreControllerState to have
     * loaded it first.
     */
    public PsyVisionTest.PsyVTTypeEnum getCurrentSessionType() {
        return mCurrentSessionData.getVisionTest().getVTType();
    }

    public boolean isFirstVisionEvaluation() {
        // INITIAL program status marks the user's first evaluation, which changes both routing and
        // how the session's end is reported.
        return mCurrentSessionData.getUserData().getUserStatus().getProgramStatus() == PsyUserStatus.PsyProgramStatusEnum.INITIAL;
    }

    public boolean isEvaluationFinished() {
        return mIsEvaluationFinished;
    }
}
