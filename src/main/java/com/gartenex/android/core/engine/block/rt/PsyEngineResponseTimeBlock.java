/*
 * Builds and scores the trials of a response-time block, whose targets point left or right. The
 * block state is shared by an RT-specific updater and analyzer, which are all created in the
 * constructor. Target size and contrast follow one of two modes selected by isFirstTime. In the
 * first-time mode, contrast follows the level ladder, and repeated early failures can trigger
 * threshold zeroing, which lowers the level and restarts the counters. In the other mode, contrast
 * is fixed from configuration and size gets a bonus during the early trials. No scores are
 * calculated.
 */
package com.gartenex.android.core.engine.block.rt;

import com.gartenex.android.core.engine.answer.PsyEngineAnswerRightLeft;
import com.gartenex.android.core.engine.block.AbstractPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockState;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.session.visiontest.PsyEngineVisionTestFramesBuilder;
import com.gartenex.android.core.engine.trial.PsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingContrastBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

import java.util.List;
import java.util.Random;

public class PsyEngineResponseTimeBlock extends AbstractPsyEngineBlock {

	private GOLogger mLogger = new GOLogger();

	/**
	 * Fixed target duration used for every RT trial, in place of the per-test duration that the
	 * contrast block reads.
	 */
	public final static int TDU = 60;

	private static final int SECOND_TIME_FIRST_SEQUENCE_SIZE_ADDITION = 10;
	private static final int SECOND_TIME_SECOND_SEQUENCE_SIZE_ADDITION = 5;
	/**
	 * Lower bound applied to ladder contrasts in first-time mode only; a ladder value of 8 is
	 * raised to 12.
	 */
	private static final int MIN_TARGET_CONTRAST = 12;

	// FramesBuilder
	private PsyEngineVisionTestFramesBuilder mFramesBuilder;

	// Session Data
	private PsyVisionTest mPsyVisionTest;
	private PsyChangingContrastBlock mPsyChaingingContrastBlock;
	private PsyETestData mPsyETestData;

	// Random generator
	private Random mRandom = new Random();

	@Override
	public PsyEngineResponseTimeBlockInfo getInfo() {
		return (PsyEngineResponseTimeBlockInfo) super.getInfo();
	}

	@Override
	public PsyEngineResponseTimeBlockState getState() {
		return (PsyEngineResponseTimeBlockState) super.getState();
	}

	public PsyEngineResponseTimeBlock(PsyVisionTest psyVisionTest, PsyEngineResponseTimeBlockInfo info) {

		super(info);

		// Set up specific Updater & Analyzer
		PsyEngineResponseTimeBlockState state = new PsyEngineResponseTimeBlockState();
		// The single state object goes to both the updater and the analyzer, so counter changes
		// made by one are seen by the other. The casts in getState, getUpdater and getAnalyzer
		// rely on these objects being the ones the base class hands back.
		PsyEngineResponseTimeBlockUpdater updater = new PsyEngineResponseTimeBlockUpdater(state);
		PsyEngineResponseTimeBlockAnalyzer analyzer = new PsyEngineResponseTimeBlockAnalyzer(state, info);
		initializeBlock(info, state, analyzer, updater);

		// The session-data overload runs after the base setup and reads the center point from the
		// info passed to super.
		initializeBlock(psyVisionTest);

	}

	@Override
	protected PsyEngineTrial getNextTrialImpl() {

		// Session data
		boolean isCrowded = mPsyVisionTest.isRTCrowded();
		int rtnnumx = mPsyVisionTest.getRTnnmumx();
		float rtDeltaRatio = mPsyVisionTest.getRTDeltaRatio();

		// Frames
		PsyEngineTrial trial = new PsyEngineTrial();
		List<PsyEngineFrame> frames = trial.getFrames();
		PsyEngineFrame psyEngineFrame = null;

		// 1. Fixation Frame
		psyEngineFrame = mFramesBuilder.createFixationFrame(mPsyETestData.getFixdu1st());
		frames.add(psyEngineFrame);

		// 2. Random Frame
		psyEngineFrame = mFramesBuilder.createFixedRandomFrame(mPsyETestData.getPreisi(), mPsyETestData.getRandisi());
		frames.add(psyEngineFrame);

		// 3. Left / Right Target Frame

		// Determine the size
		int size = determineTargetSize();

		// Determine the contrast
		int contrast = determineTargetContrast();

		// Generate Direction for correct answer
		// Possible direction = 0, 180
		// Target Direction:
		// 0 - RIGHT
		// 180 - LEFT
		int targetDirection = mRandom.nextInt(2);
		// nextInt(2) yields 0 or 1, and scaling by 180 gives 0 (RIGHT) or 180 (LEFT); the same
		// angle sets both the target and the correct answer.
		targetDirection *= 180;

		psyEngineFrame = mFramesBuilder.createTargetFrame(TDU, size, contrast, targetDirection, isCrowded, rtnnumx,
				rtDeltaRatio);
		frames.add(psyEngineFrame);

		// ANSWER TF:
		psyEngineFrame = mFramesBuilder.createAnswerFrame(PsyEngineFrame.PsyFrameTypeEnum.ANSWER_RIGHT_LEFT);
		frames.add(psyEngineFrame);

		// Update trial info
		setTargetInfo(trial, size, contrast, 0);

		// Update trial correct answer
		setCorrectAnswer(trial, targetDirection);

		return trial;
	}

	@Override
	protected boolean updateProgressNegative() {

		boolean shouldContinueTesting = true;

		PsyEngineResponseTimeBlockUpdater updater = getUpdater();
		PsyEngineResponseTimeBlockAnalyzer analyzer = getAnalyzer();

		// Update Current Failures
		updater.increaseCurrentFailures();
		// The failure is counted before any check, so the failure count that
		// shouldPerformThZeroing reads already includes this trial.
		mLogger.d("Current failures increased, current failures: " + getState().getCurrentFailures());

		// Check for max trials reached
		if (analyzer.isMaxTrialsReached()) {
			mLogger.d("Max trials reached, current trials: " + getState().getCurrentTrials() + "max trials: "
					+ getInfo().getMaxTrials());
			// The max-trials check takes precedence: when it fires, the block stops and zeroing is
			// never considered for that trial.
			getState().setExitReason(PsyEngineBlockState.PsyEngineExitReasonEnum.MAX_TRIALS_REACHED);
			shouldContinueTesting = false;
		} else {
			mLogger.d("Max trials not reached, current trials: " + getState().getCurrentTrials() + "max trials: "
					+ getInfo().getMaxTrials());

			// Check Threshold Zeroing.
			// Threshold Zeroing is only required for the first RT block that is
			// performed.
			// It will not be required in routine or any other RT block.
			// The method "isFirstTime" represents this behaviour.
			if (getInfo().isFirstTime()) {

				// Check for trials inspection threshold
				if (analyzer.shouldPerformThZeroing()) {

					mLogger.d("Performing Threshold Zeroing");

					// Downgrade the current target level
					updater.downgradeLevel();

					// ThZeroningPerformed++
					updater.increaseCurrentThZeroingPerformed();

					// Reset the current trials, in order to perform inspection
					// for next block of trials
					updater.zeroCurrentTrials();

					// Reset the current failures, in order to perform
					// inspection for next block of trials
					updater.zeroCurrentFailures();

					// shouldContinueTesting
					shouldContinueTesting = true;

				} else {
					mLogger.d("Threshold Zeroing not performed, conditions not met.");
				}
			} else {
				mLogger.d("Threshold Zeroing not performed, second time RT block.");
			}
		}

		return shouldContinueTesting;

	}

	@Override
	protected boolean updateProgressPositive() {

		boolean shouldContinueTesting = true;

		PsyEngineResponseTimeBlockUpdater updater = getUpdater();
		PsyEngineResponseTimeBlockAnalyzer analyzer = getAnalyzer();

		// Update Current Successes
		updater.increaseCurrentSuccesses();

		// Check for max trials reached
		if (analyzer.isMaxTrialsReached()) {
			// A success only advances the success count and checks the trial limit; levels are not
			// changed on this path.
			mLogger.d("Max trials reached, current trials: " + getState().getCurrentTrials() + "max trials: "
					+ getInfo().getMaxTrials());
			getState().setExitReason(PsyEngineBlockState.PsyEngineExitReasonEnum.MAX_TRIALS_REACHED);
			shouldContinueTesting = false;
		} else {
			mLogger.d("Max trials not reached, current trials: " + getState().getCurrentTrials() + "max trials: "
					+ getInfo().getMaxTrials());
		}

		return shouldContinueTesting;
	}

	@Override
	protected PsyEngineResponseTimeBlockAnalyzer getAnalyzer() {
		return (PsyEngineResponseTimeBlockAnalyzer) super.getAnalyzer();
	}

	@Override
	protected PsyEngineResponseTimeBlockUpdater getUpdater() {
		return (PsyEngineResponseTimeBlockUpdater) super.getUpdater();
	}

	@Override
	protected void calculateScores() {
		// RT block does not calculate scores, so do nothing.
	}

	private void initializeBlock(PsyVisionTest psyVisionTest) {
		mPsyVisionTest = psyVisionTest;
		mFramesBuilder = new PsyEngineVisionTestFramesBuilder(mPsyVisionTest, getInfo().getCenterPoint());
		// The contrast ladder is only read in first-time mode; the other mode uses the contrast
		// from the info object.
		mPsyChaingingContrastBlock = psyVisionTest.getChangingContrastBlock();
		mPsyETestData = psyVisionTest.getETestData();
	}

	private void setCorrectAnswer(PsyEngineTrial trial, int correctDirection) {
		PsyEngineAnswerRightLeft answer = new PsyEngineAnswerRightLeft();
		switch (correctDirection) {
		case 0:
			answer.setAnswer(PsyEngineAnswerRightLeft.PsyEngineAnswerRightLeftEnum.RIGHT);
			break;
		case 180:
			answer.setAnswer(PsyEngineAnswerRightLeft.PsyEngineAnswerRightLeftEnum.LEFT);
			break;
		}
		trial.setCorrectAnswer(answer);
	}

	private int determineTargetContrast() {

		int currentTargetContrastLevelIndex = 0;
		int contrast = 0;

		if (getInfo().isFirstTime() == false) {
			contrast = getInfo().getContrast();
		} else {
			// In first-time mode, the level is clamped to the last ladder index and the contrast
			// is floored at MIN_TARGET_CONTRAST. For example, level 7 with 5 contrasts uses index
			// 4, and a value of 9 there becomes 12. In the other mode, the configured contrast is
			// returned unchanged.
			currentTargetContrastLevelIndex = Math.min(getState().getCurrentTargetLevel(),
					mPsyChaingingContrastBlock.getContrasts().size() - 1);
			contrast = mPsyChaingingContrastBlock.getContrasts().get(currentTargetContrastLevelIndex);
			contrast = Math.max(contrast, MIN_TARGET_CONTRAST);
		}

		return contrast;

	}

	private int determineTargetSize() {

		int size = getInfo().getSize();

		// Outside first-time mode, trials 0 to 5 add 10 and trials 6 to 10 add 5; later trials use
		// the base size.
		if (getInfo().isFirstTime() == false) {
			if (getAnalyzer().isInFirstSequence()) {
				// Increase size by 10
				size = size + SECOND_TIME_FIRST_SEQUENCE_SIZE_ADDITION;
			} else if (getAnalyzer().isInSecondSequence()) {
				// Increase size by 5
				size = size + SECOND_TIME_SECOND_SEQUENCE_SIZE_ADDITION;
			}
		}

		// VT MAX SIZE
		size = Math.min(mPsyVisionTest.getVTMaxSize(), size);

		return size;

	}

	private void setTargetInfo(PsyEngineTrial trial, int size, int contrast, float thrContribution) {

		PsyEngineTrialInfo trialInfo = trial.getInfo();
		trialInfo.setTargetSize(size);
		trialInfo.setTargetContrast(contrast);
		trialInfo.setThrContribution(thrContribution);

	}

}
