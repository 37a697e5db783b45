/*
 * Holds one trial of a test: the frames to show, the correct answer, the user's answer and a
 * PsyEngineTrialInfo record of timing and scoring. The frames list and the info object are created
 * with the trial and handed out by reference, so callers fill them in place. Recording a user
 * answer also stamps the info's answer time.
 */
package com.gartenex.android.core.engine.trial;

import android.os.SystemClock;

import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.business.PsyEngineFrame;

import java.util.ArrayList;
import java.util.List;

public class PsyEngineTrial implements IPsyEngineTrial {

	@Override
	public List<PsyEngineFrame> getFrames() {
		return mFrames;
	}

	@Override
	public boolean isTrialShown() {
		return mIsTrialShown;
	}

	@Override
	public void setTrialShown(boolean trialShown) {
		mIsTrialShown = trialShown;
	}

	@Override
	public AbstractPsyEngineAnswer getCorrectAnswer() {
		return mCorrectAnswer;
	}

	/**
	 * Stamps the answer with SystemClock.elapsedRealtime(), milliseconds since boot, so it only
	 * compares with values from that same clock.
	 */
	@Override
	public void setUserAnswer(AbstractPsyEngineAnswer answer) {
		mUserAnswer = answer;
		getInfo().setAnswerTime(SystemClock.elapsedRealtime());
	}

	@Override
	public PsyEngineTrialInfo getInfo() {
		return mInfo;
	}

	@Override
	public AbstractPsyEngineAnswer getUserAnswer() {
		return mUserAnswer;
	}

	public void setCorrectAnswer(AbstractPsyEngineAnswer answer) {
		mCorrectAnswer = answer;
	}

	@Override
	public String toString() {
		String ret = "";

		ret += "\nCorrect Answer: " + mCorrectAnswer;
		ret += "\nUser Answer: " + mUserAnswer;
		ret += "\nINFO:\n" + mInfo;

		// Frames are numbered from 1 in the printed output.
		int nFrame = 1;
		for (PsyEngineFrame frame : mFrames) {
			ret += "\nFRAME " + nFrame + "\n";
			ret += frame.toString();
			++nFrame;
		}

		return ret;
	}

	private boolean mIsTrialShown;

	private List<PsyEngineFrame> mFrames = new ArrayList<PsyEngineFrame>();

	private AbstractPsyEngineAnswer mCorrectAnswer;

	private PsyEngineTrialInfo mInfo = new PsyEngineTrialInfo();

	private AbstractPsyEngineAnswer mUserAnswer;

}
