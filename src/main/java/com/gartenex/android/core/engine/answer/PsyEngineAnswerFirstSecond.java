/*
 * Answer holding one of two choices, FIRST or SECOND, which the base class compares and hashes by
 * this value.
 */
package com.gartenex.android.core.engine.answer;

public class PsyEngineAnswerFirstSecond extends AbstractPsyEngineAnswer {

	public enum PsyEngineAnswerFirstSecondEnum {
		FIRST, SECOND
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Members
	 ---------------------------------------------------------------------------------------------*/
	
	private PsyEngineAnswerFirstSecondEnum mAnswer;

	/*---------------------------------------------------------------------------------------------
	 * Ctor / Dtor
	 ---------------------------------------------------------------------------------------------*/
	
	public PsyEngineAnswerFirstSecond() { }
	
	public PsyEngineAnswerFirstSecond(PsyEngineAnswerFirstSecondEnum answer) {
		mAnswer = answer;
	}

	/*---------------------------------------------------------------------------------------------
	 * Public Methods
	 ---------------------------------------------------------------------------------------------*/
	
	public void setAnswer(PsyEngineAnswerFirstSecondEnum answer) {
		// Changing the answer changes equals and hashCode, so an instance should not be changed
		// while it is a key in a hash-based collection.
		mAnswer = answer;
	}
	
	/**
	 * Returns null until an answer is set through the constructor or setAnswer.
	 */
	public PsyEngineAnswerFirstSecondEnum getAnswer() {
		return mAnswer;
	}
	
	@Override
	public String toString() {
		// Yields the constant name, e.g. FIRST; an answer must be set first.
		return mAnswer.toString();
	}
}
