/*
 * Stateless helpers for PsyEngineLogger that turn a trial's timestamps and frames into durations
 * and map block classes, boundary states and correct answers to the strings and integer codes
 * stored in the log.
 */
package com.gartenex.android.core.engine.logger;

import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerYesNo;
import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockState;
import com.gartenex.android.core.engine.block.cs.PsyEngineContrastBlock;
import com.gartenex.android.core.engine.block.rt.PsyEngineResponseTimeBlock;
import com.gartenex.android.core.engine.block.size.PsyEngineSizeBlock;
import com.gartenex.android.core.engine.block.training.PsyEngineTrainingBlock;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;

import java.util.List;

public class PsyLoggerUtils {

	public PsyLoggerUtils() {
		
	}
	
	/**
	 * Span between presentation and answer, in the units of the trial info's timestamps; the
	 * logger treats it as milliseconds.
	 */
	public long calculateTrialTime(IPsyEngineTrial trial) {
		final PsyEngineTrialInfo trialInfo = trial.getInfo();
		return trialInfo.getAnswerTime() - trialInfo.getPresentationTime();
	}
	
	public long calculateTrialResponseTime(IPsyEngineTrial trial) {
		final List<PsyEngineFrame> frames = trial.getFrames();
		// Display times of all frames except the last two are subtracted from the trial time.
		// Frames of 300 and 200 followed by two more, with a trial time of 1500, give 1500 - 500 =
		// 1000. With two or fewer frames, nothing is subtracted.
		final int responseTimeFrames = frames.size() - 2;
		int displayTimeToSub = 0;
		
		
		for (int i=0; i< responseTimeFrames; i++) {
			displayTimeToSub += frames.get(i).getDisplayTime();
		}
		
		return calculateTrialTime(trial) - displayTimeToSub;
	}
	
	public boolean isFirstTargetPlaced(IPsyEngineTrial trial) {
		final List<PsyEngineFrame> frames = trial.getFrames();
		
		// Only the last frame's type is checked; when it is ANSWER_FIRST_SECOND, the correct
		// answer is cast to the first/second type.
		final PsyEngineFrame lastFrame = frames.get(frames.size() -1);
		if (lastFrame.getFrameType() != PsyEngineFrame.PsyFrameTypeEnum.ANSWER_FIRST_SECOND) {
			return false;
		}
		
		final PsyEngineAnswerFirstSecond correctAnswer = (PsyEngineAnswerFirstSecond)trial.getCorrectAnswer();
		if (correctAnswer.getAnswer() != PsyEngineAnswerFirstSecond.PsyEngineAnswerFirstSecondEnum.FIRST) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Returns "Unknown" for any block that is none of the four listed classes.
	 */
	public String getType(IPsyEngineBlock block) {
		String type ="Unknown";

		if (block instanceof PsyEngineTrainingBlock) {
			type = "Training";
		} else if (block instanceof PsyEngineSizeBlock) {
			type = "Size";
		} else if (block instanceof PsyEngineContrastBlock) {
			type = "Contrast";
		} else if (block instanceof PsyEngineResponseTimeBlock) {
			type = "RT";
		}

		return type;
	}
	
	
	/**
	 * Overflow maps to 1, underflow to -1, and every other state to 0.
	 */
	public int convertBoundariesState(PsyEngineBlockState.PsyEngineBoundariesStateEnum boundariesState) {
		int boundaryOverFlow = 0;
		switch (boundariesState) {
		  case OVERFLOW:
			  boundaryOverFlow = 1;
			  break;
		  case UNDERFLOW:
			  boundaryOverFlow = -1;
			  break;
		  default:
			  boundaryOverFlow = 0;
			  break;
		}
		return boundaryOverFlow;
	}
	
	/**
	 * Measured from the block's first issued trial, so that trial itself always gets 0.
	 */
	public long calculateTrialTimeFromBeginning(IPsyEngineTrial trial, IPsyEngineBlock block) {
		final List<IPsyEngineTrial> allIssuedTrials = block.getAllIssuedTrials();
		final long firstTrialIssueTime = allIssuedTrials.get(0).getInfo().getIssueTime();
		final long trialIssueTime = trial.getInfo().getIssueTime();
		
		return trialIssueTime - firstTrialIssueTime;
	}
	
	/**
	 * Codes are 1 to 4 by answer position; 0 is returned when the answer type or value is not
	 * listed. The checks are independent, so a later match overrides an earlier one.
	 */
	public int getTargetInSet(IPsyEngineTrial trial) {
		int targetInSet = 0;
		AbstractPsyEngineAnswer correctAnswer = trial.getCorrectAnswer();

		if (correctAnswer instanceof PsyEngineAnswerFirstSecond) {
			switch (((PsyEngineAnswerFirstSecond)correctAnswer).getAnswer()) {
			case FIRST:
				targetInSet = 1;
				break;
			case SECOND:
				targetInSet = 2;
				break;
			}
		}

		if (correctAnswer instanceof PsyEngineAnswerYesNo) {
			switch (((PsyEngineAnswerYesNo)correctAnswer).getAnswer()) {
			case YES:
				targetInSet = 1;
				break;
			case NO:
				targetInSet = 2;
				break;
			}
		}

		if (correctAnswer instanceof PsyEngineAnswerTopBottomRightLeft) {
			switch (((PsyEngineAnswerTopBottomRightLeft)correctAnswer).getAnswer()) {
			case LEFT:
				targetInSet = 1;
				break;
			case RIGHT:
				targetInSet = 2;
				break;
			case UP:
				targetInSet = 3;
				break;
			case DOWN:
				targetInSet = 4;
				break;
			}
		}

		if (correctAnswer instanceof PsyEngineAnswerRightLeft) {
			switch (((PsyEngineAnswerRightLeft)correctAnswer).getAnswer()) {
			case LEFT:
				targetInSet = 1;
				break;
			case RIGHT:
				targetInSet = 2;
				break;
			}
		}

		return targetInSet;
	}
}
