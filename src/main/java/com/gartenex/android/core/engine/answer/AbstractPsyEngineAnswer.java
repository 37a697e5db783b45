/*
 * Base class that gives the answer types value equality: two answers are equal when they are the
 * same one of the four concrete subclasses checked here and hold the same enum value. hashCode is
 * taken from that same enum value, so equal answers hash alike. Each subclass only stores its
 * enum, and this class reads it by casting to the subclass and calling getAnswer.
 */
package com.gartenex.android.core.engine.answer;

public abstract class AbstractPsyEngineAnswer {
	
	/*---------------------------------------------------------------------------------------------
	 * Public Methods 
	 ---------------------------------------------------------------------------------------------*/
	
	/**
	 * Overriding the equals operator for comparing between answers of the same type
	 */
	@Override
    public boolean equals(Object o) {
        boolean ret = false;
       
        //Same reference is always equal, otherwise answers of the same type are compared by value
        if (this == o) {
            ret = true;
        }else{

	    	// Both sides must be the same answer type, so a YesNo holding YES never equals a
	    	// RightLeft. A null o fails every instanceof test and ends in false.
	    	if(this instanceof PsyEngineAnswerYesNo && o instanceof PsyEngineAnswerYesNo) {
	    		PsyEngineAnswerYesNo thisAnswer = (PsyEngineAnswerYesNo)this;
	    		PsyEngineAnswerYesNo otherAnswer = (PsyEngineAnswerYesNo)o;
	    		// Enum constants are single instances, so == compares by value. Two answers of one
	    		// type whose answer is still unset (null) also count as equal.
	    		ret = thisAnswer.getAnswer() == otherAnswer.getAnswer();
	    	}else if(this instanceof PsyEngineAnswerFirstSecond && o instanceof PsyEngineAnswerFirstSecond) {
	    		PsyEngineAnswerFirstSecond thisAnswer = (PsyEngineAnswerFirstSecond)this;
	    		PsyEngineAnswerFirstSecond otherAnswer = (PsyEngineAnswerFirstSecond)o;
	    		ret = thisAnswer.getAnswer() == otherAnswer.getAnswer();
    		}else if (this instanceof PsyEngineAnswerTopBottomRightLeft && o instanceof PsyEngineAnswerTopBottomRightLeft) {
    			PsyEngineAnswerTopBottomRightLeft thisAnswer = (PsyEngineAnswerTopBottomRightLeft)this;
	    		PsyEngineAnswerTopBottomRightLeft otherAnswer = (PsyEngineAnswerTopBottomRightLeft)o;
	    		ret = thisAnswer.getAnswer() == otherAnswer.getAnswer();
    		}else if (this instanceof PsyEngineAnswerRightLeft && o instanceof PsyEngineAnswerRightLeft) {
    			PsyEngineAnswerRightLeft thisAnswer = (PsyEngineAnswerRightLeft)this;
	    		PsyEngineAnswerRightLeft otherAnswer = (PsyEngineAnswerRightLeft)o;
	    		ret = thisAnswer.getAnswer() == otherAnswer.getAnswer();
    		}else {
    			// Mismatched types, or a subclass outside the four checked here, are unequal
    			// unless they are the same reference.
    			ret = false;
    		}
        }
        return ret;
    }

	/**
	 * Hash code consistent with equals: answers that are equal by value share the same hash
	 */
	@Override
    public int hashCode() {
        Object answer = null;
        if (this instanceof PsyEngineAnswerYesNo) {
            answer = ((PsyEngineAnswerYesNo)this).getAnswer();
        }else if (this instanceof PsyEngineAnswerFirstSecond) {
            answer = ((PsyEngineAnswerFirstSecond)this).getAnswer();
        }else if (this instanceof PsyEngineAnswerTopBottomRightLeft) {
            answer = ((PsyEngineAnswerTopBottomRightLeft)this).getAnswer();
        }else if (this instanceof PsyEngineAnswerRightLeft) {
            answer = ((PsyEngineAnswerRightLeft)this).getAnswer();
        }else {
            // Types outside the four known ones fall back to identity hashing, which matches
            // equals treating them as equal only to themselves.
            return super.hashCode();
        }
        // An unset answer hashes to 0, so two unset answers of one type, which equals treats as
        // equal, share a hash.
        return answer == null ? 0 : answer.hashCode();
    }
}
