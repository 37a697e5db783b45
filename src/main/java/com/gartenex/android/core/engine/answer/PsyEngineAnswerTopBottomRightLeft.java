/*
 * Answer holding one of four directions, UP, DOWN, RIGHT or LEFT, which the base class compares
 * and hashes by this value.
 */
package com.gartenex.android.core.engine.answer;

public class PsyEngineAnswerTopBottomRightLeft extends AbstractPsyEngineAnswer {


	public enum PsyEngineAnswerUpDownRightLeftEnum{
		UP, DOWN, RIGHT, LEFT
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Members
	 ---------------------------------------------------------------------------------------------*/

	private PsyEngineAnswerUpDownRightLeftEnum mAnswer;
	
	/*---------------------------------------------------------------------------------------------
	 * Ctor / Dtor
	 ---------------------------------------------------------------------------------------------*/

	public PsyEngineAnswerTopBottomRightLeft() {  }
	
	public PsyEngineAnswerTopBottomRightLeft(PsyEngineAnswerUpDownRightLeftEnum answer) { 
		mAnswer = answer;
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Public Methods
	 ---------------------------------------------------------------------------------------------*/
	
	public void setAnswer(PsyEngineAnswerUpDownRightLeftEnum answer) {
		// Changing the answer changes equals and hashCode, so an instance should not be changed
		// while it is a key in a hash-based collection.
		mAnswer = answer;
	}
	
	/**
	 * Returns null until an answer is set through the constructor or setAnswer.
	 */
	public PsyEngineAnswerUpDownRightLeftEnum getAnswer() {
		return mAnswer;
	}

	@Override
	public String toString() {
		// Yields the constant name, e.g. DOWN; an answer must be set first.
		return mAnswer.toString();	
	}
	
}
