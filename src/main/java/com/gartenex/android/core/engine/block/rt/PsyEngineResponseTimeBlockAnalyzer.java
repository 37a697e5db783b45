/*
 * Answers the questions the RT block asks about its shared state: the position of the trial count
 * within the fixed size-bonus windows, and whether threshold zeroing may run. The RT info object
 * provides the configured limits.
 */
package com.gartenex.android.core.engine.block.rt;

import com.gartenex.android.core.engine.block.PsyEngineBlockAnalyzer;

public class PsyEngineResponseTimeBlockAnalyzer extends PsyEngineBlockAnalyzer {

	private static final int FIRST_SEQUENCE_THRESHOLD = 5;
	private static final int SECOND_SEQUENCE_THRESHOLD = 10;

	public PsyEngineResponseTimeBlockAnalyzer(PsyEngineResponseTimeBlockState state,
			PsyEngineResponseTimeBlockInfo info) {
		super(state, info);
	}

	public boolean isRequiredFailuresInThresholdReached() {
		// Exact equality, so the trigger fires only at the moment the failure count reaches the
		// configured number, not after it.
		return (getState().getCurrentFailures() == getInfo().getFailruesTriggerInThreshold());
	}

	public boolean isInTrialsThreshold() {
		// Inclusive: with a threshold of 5, trials 0 through 5 count as inside the window.
		return getState().getCurrentTrials() <= getInfo().getTrialsInspectionThreshold();
	}

	public boolean isMaxThresholdZeroingReached() {
		// True while the zeroings performed differ from the allowed count. With 2 allowed, counts
		// 0 and 1 give true and 2 gives false, which stops further zeroing.
		return (getState().getCurrentThZeroingPerformed() != getInfo().getNumThresholdZeroingAllowed());
	}

	public boolean isInFirstSequence() {
		return getState().getCurrentTrials() <= FIRST_SEQUENCE_THRESHOLD;
	}

	public boolean isInSecondSequence() {

		boolean isInSecondSequence = false;

		int trials = getState().getCurrentTrials();

		// Trials 6 to 10 form the second window; 5 or fewer belong to the first, and 11 or more
		// belong to neither.
		if ((trials > FIRST_SEQUENCE_THRESHOLD) && (trials <= (SECOND_SEQUENCE_THRESHOLD))) {

			isInSecondSequence = true;
		}

		return isInSecondSequence;

	}

	public boolean shouldPerformThZeroing() {
		// All three conditions must hold together, evaluated left to right with short-circuiting.
		return (isInTrialsThreshold() && isRequiredFailuresInThresholdReached() && isMaxThresholdZeroingReached());
	}

	@Override
	protected PsyEngineResponseTimeBlockInfo getInfo() {
		return (PsyEngineResponseTimeBlockInfo) super.getInfo();
	}

	@Override
	protected PsyEngineResponseTimeBlockState getState() {
		return (PsyEngineResponseTimeBlockState) super.getState();
	}

	@Override
	public boolean isRequiredCorrectAnswersReached() {
		// Always true, so the correct-answer requirement never holds an RT block back.
		return true;
	}

}
