package com.gartenex.android.core.engine.trial;

import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.business.PsyEngineFrame;

import java.util.List;

/**
 * Setting the user answer in PsyEngineTrial also stamps the trial info's answer time, so call it
 * when the user actually answers.
 */
public interface IPsyEngineTrial {

	public List<PsyEngineFrame> getFrames();

	/**
	 * Tells if the test trial was already shown 
	 * 
	 * @return
	 */
	public boolean isTrialShown();

	/**
	 * Sets the flag indicating that test trial was already shown 
	 * 
	 * @param trialShown
	 */
	public void setTrialShown(boolean trialShown);

	public AbstractPsyEngineAnswer getCorrectAnswer();

	public PsyEngineTrialInfo getInfo();

	public void setUserAnswer(AbstractPsyEngineAnswer answer);

	public AbstractPsyEngineAnswer getUserAnswer();

}
