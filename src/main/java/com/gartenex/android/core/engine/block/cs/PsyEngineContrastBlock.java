/*
 * Builds the trials of an adaptive contrast block in a vision test, where each trial shows a
 * target pointing in one of four random directions. The constructor caches the per-test and
 * session data from the vision test model. getNextTrialImpl then assembles four frames in a fixed
 * order: fixation, random gap, target and a four-way answer frame. The drawn contrast comes from
 * the state's current target level, and its log10 is stored on the trial.
 * postProcessScoreCalculation raises 10 to the score, which undoes that log scale.
 */
package com.gartenex.android.core.engine.block.cs;

import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.block.AbstractPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.session.visiontest.PsyEngineVisionTestFramesBuilder;
import com.gartenex.android.core.engine.trial.PsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingContrastBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

import java.util.List;
import java.util.Random;

public class PsyEngineContrastBlock extends AbstractPsyEngineBlock {

	/**
	 * Base for postProcessScoreCalculation; it pairs with the Math.log10 applied per trial, so
	 * each step is the exact inverse of the other.
	 */
	private static final int CONTRAST_BLOCK_SCORE_LOG_BASE = 10;

	// FramesBuilder
	private PsyEngineVisionTestFramesBuilder mFramesBuilder;

	// Session Data
	private PsyChangingContrastBlock mPsyChaingingContrastBlock;
	/**
	 * Test entry selected by this block's original number; it supplies the target duration, the
	 * crowding flag and the spacing values for the target frame.
	 */
	private PsyTest mPsyTest;
	/**
	 * Session-wide timings shared by every trial: the first fixation duration and the fixed and
	 * random gaps before the target.
	 */
	private PsyETestData mPsyETestData;

	// Random generator
	private Random mRandom = new Random();

	// Block info
	@Override
	public PsyEngineContrastBlockInfo getInfo() {
		return (PsyEngineContrastBlockInfo) super.getInfo();
	}

	/**
	 * super(info) has to run before initializeBlock, because initializeBlock reads the center
	 * point and original number through getInfo().
	 */
	public PsyEngineContrastBlock(PsyVisionTest psyVisionTest, PsyEngineBlockInfo info) {
		super(info);
		initializeBlock(psyVisionTest);
	}

	@Override
	protected PsyEngineTrial getNextTrialImpl() {

		PsyEngineTrial trial = new PsyEngineTrial();
		List<PsyEngineFrame> frames = trial.getFrames();
		PsyEngineFrame psyEngineFrame = null;

		// Frames

		// 1. Fixation Frame
		psyEngineFrame = mFramesBuilder.createFixationFrame(mPsyETestData.getFixdu1st());
		frames.add(psyEngineFrame);

		// 2. Random frame
		psyEngineFrame = mFramesBuilder.createFixedRandomFrame(mPsyETestData.getPreisi(), mPsyETestData.getRandisi());
		frames.add(psyEngineFrame);

		// 3. Top, Bottom, Right, Left Target Frame

		// Generate Direction for correct answer
		// Possible direction = 0, 90, 180, 270
		// Target Direction:
		// 0 - RIGHT
		// 90 - DOWN
		// 180 - LEFT
		// 270 - UP
		int targetDirection = mRandom.nextInt(4);
		// nextInt(4) yields 0 to 3, and scaling by 90 turns it into an angle; for example 3
		// becomes 270, which setCorrectAnswer maps to UP. The same angle drives both the drawn
		// target and the expected answer, so the two always agree.
		targetDirection *= 90;

		int currentLevel = getState().getCurrentTargetLevel();
		int size = getInfo().getSize();
		// The current target level is used directly as an index into the contrast list, so it has
		// to stay inside that list's bounds; unlike the RT block, there is no clamping and no
		// minimum contrast here.
		int contrast = mPsyChaingingContrastBlock.getContrasts().get(currentLevel);

		psyEngineFrame = mFramesBuilder.createTargetFrame(mPsyTest.getTdu(), size, contrast, targetDirection,
				mPsyTest.isCrowded(), mPsyTest.getNnumx(), mPsyTest.getDeltaRatio());
		frames.add(psyEngineFrame);

		// Answer Frame
		psyEngineFrame = mFramesBuilder.createAnswerFrame(PsyEngineFrame.PsyFrameTypeEnum.ANSWER_TOP_BOTTOM_LEFT_RIGHT);
		frames.add(psyEngineFrame);

		// Stores the contrast on a log10 scale, so 100 gives 2.0 and 10 gives 1.0; this is the
		// per-trial threshold contribution.
		float thrContribution = (float) Math.log10(contrast);

		// Update trial info
		setTargetInfo(trial, size, contrast, thrContribution);

		// Update trial correct answer
		setCorrectAnswer(trial, targetDirection);

		return trial;

	}

	@Override
	protected float postProcessScoreCalculation(float score) {
		// Converts a log-domain score back to contrast units, so a score of 2.0 becomes 100.
		return (float) Math.pow(CONTRAST_BLOCK_SCORE_LOG_BASE, score);
	}

	private void initializeBlock(PsyVisionTest psyVisionTest) {
		mFramesBuilder = new PsyEngineVisionTestFramesBuilder(psyVisionTest, getInfo().getCenterPoint());
		mPsyChaingingContrastBlock = psyVisionTest.getChangingContrastBlock();
		mPsyTest = psyVisionTest.getETestData().getTestsByOriginalNum().get(getInfo().getOriginalNumber());
		mPsyETestData = psyVisionTest.getETestData();
	}

	/**
	 * The angle must be one of 0, 90, 180 or 270. Any other value matches no case, and the answer
	 * is attached without a direction being set.
	 */
	private void setCorrectAnswer(PsyEngineTrial trial, int correctDirection) {
		PsyEngineAnswerTopBottomRightLeft answer = new PsyEngineAnswerTopBottomRightLeft();
		switch (correctDirection) {
		case 0:
			answer.setAnswer(PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum.RIGHT);
			break;
		case 90:
			answer.setAnswer(PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum.DOWN);
			break;
		case 180:
			answer.setAnswer(PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum.LEFT);
			break;
		case 270:
			answer.setAnswer(PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum.UP);
			break;
		}
		trial.setCorrectAnswer(answer);
	}

	/**
	 * Writes the values into the info object that the trial itself holds, so they travel with the
	 * returned trial.
	 */
	private void setTargetInfo(PsyEngineTrial trial, int size, int contrast, float thrContribution) {

		PsyEngineTrialInfo trialInfo = trial.getInfo();
		trialInfo.setTargetSize(size);
		trialInfo.setTargetContrast(contrast);
		trialInfo.setThrContribution(thrContribution);

	}
}
