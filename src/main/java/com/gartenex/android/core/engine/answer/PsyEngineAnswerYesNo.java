/*
 * Answer holding YES or NO, which the base class compares and hashes by this value.
 */
package com.gartenex.android.core.engine.answer;

public class PsyEngineAnswerYesNo extends AbstractPsyEngineAnswer {
	
	public enum PsyEngineAnswerYesNoEnum {
		YES, NO
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Members
	 ---------------------------------------------------------------------------------------------*/

	private PsyEngineAnswerYesNoEnum mAnswer;
	
	/*---------------------------------------------------------------------------------------------
	 * Ctor / Dtor
	 ---------------------------------------------------------------------------------------------*/

	public PsyEngineAnswerYesNo() {  }
	
	public PsyEngineAnswerYesNo(PsyEngineAnswerYesNoEnum answer) { 
		mAnswer = answer;
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Public Methods
	 ---------------------------------------------------------------------------------------------*/
	
	public void setAnswer(PsyEngineAnswerYesNoEnum answer) {
		// Changing the answer changes equals and hashCode, so an instance should not be changed
		// while it is a key in a hash-based collection.
		mAnswer = answer;
	}
	
	/**
	 * Returns null until an answer is set through the constructor or setAnswer.
	 */
	public PsyEngineAnswerYesNoEnum getAnswer() {
		return mAnswer;
	}
	
	@Override
	public String toString() {
		// Yields the constant name, e.g. YES; an answer must be set first.
		return mAnswer.toString();
	}
}
