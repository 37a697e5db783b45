/*
 * Answer holding one of two sides, RIGHT or LEFT, which the base class compares and hashes by this
 * value.
 */
package com.gartenex.android.core.engine.answer;

public class PsyEngineAnswerRightLeft extends AbstractPsyEngineAnswer {

	public enum PsyEngineAnswerRightLeftEnum {
		RIGHT, LEFT
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Members
	 ---------------------------------------------------------------------------------------------*/
	
	private PsyEngineAnswerRightLeftEnum mAnswer;

	/*---------------------------------------------------------------------------------------------
	 * Ctor / Dtor
	 ---------------------------------------------------------------------------------------------*/
	
	public PsyEngineAnswerRightLeft() { }
	
	public PsyEngineAnswerRightLeft(PsyEngineAnswerRightLeftEnum answer) {
		mAnswer = answer;
	}

	/*---------------------------------------------------------------------------------------------
	 * Public Methods
	 ---------------------------------------------------------------------------------------------*/
	
	public void setAnswer(PsyEngineAnswerRightLeftEnum answer) {
		// Changing the answer changes equals and hashCode, so an instance should not be changed
		// while it is a key in a hash-based collection.
		mAnswer = answer;
	}
	
	/**
	 * Returns null until an answer is set through the constructor or setAnswer.
	 */
	public PsyEngineAnswerRightLeftEnum getAnswer() {
		return mAnswer;
	}
	
	@Override
	public String toString() {
		// Yields the constant name, e.g. LEFT; an answer must be set first.
		return mAnswer.toString();
	}
}
