/*
 * Answers yes/no questions about a block by comparing the live counters of a PsyEngineBlockState
 * with the limits in a PsyEngineBlockInfo. Both objects are held by reference from construction,
 * so each check reads the values as they are at call time, including changes made elsewhere to the
 * same state. No method here modifies either object.
 */
package com.gartenex.android.core.engine.block;

import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;

import java.security.InvalidParameterException;

/**
 * Analyzer of block state against block info
 */
public class PsyEngineBlockAnalyzer {

    /**
     * Block status
     */
    private PsyEngineBlockState mBlockState;

    /**
     * Informative fields about current block
     */
    private PsyEngineBlockInfo mBlockInfo;

    /**
     * Ctor
     */
    public PsyEngineBlockAnalyzer(PsyEngineBlockState blockState, PsyEngineBlockInfo blockInfo) {
        // Every check dereferences both fields, so a null is rejected at construction rather than
        // failing at the first check.
        if (null == blockState) {
            throw new InvalidParameterException("blockState can not be null!");
        }
        if (null == blockInfo) {
            throw new InvalidParameterException("blockInfo can not be null!");
        }
        mBlockState = blockState;
        mBlockInfo = blockInfo;
    }

    /**
     * Check if overflow occurred
     */
    public boolean isOverflow() {
        // Strictly greater, so a level equal to the maximum is still in range: with max 10, level
        // 10 gives false and level 11 gives true.
        return mBlockState.getCurrentTargetLevel() > mBlockInfo.getMaxTargetLevel();
    }

    /**
     * Check if underflow occurred
     */
    public boolean isUnderflow() {
        return mBlockState.getCurrentTargetLevel() < mBlockInfo.getMinTargetLevel();
    }

    /**
     * Check overflow fails
     */
    public boolean isRequiredIgnoreOverflowFailsReached() {
        // Equality, not a threshold: with 3 required fails this is true only while the counter
        // reads exactly 3, and false again at 4.
        return mBlockState.getCurrentOverflowFails() == mBlockInfo.getRequiredOverflowFails();
    }

    /**
     * Check underflow successes
     */
    public boolean isRequiredIgnoreUnderflowSucessesReached() {
        return mBlockState.getCurrentUnderflowSuccesses() == mBlockInfo.getRequiredUnderflowSuccesses();
    }

    /**
     * Check max reversals
     */
    public boolean isMaxReversalsReached() {
        // The reversal and trial limits use the same exact-match rule.
        return mBlockState.getCurrentReversals() == mBlockInfo.getMaxReversals();
    }

    /**
     * Check max trials
     */
    public boolean isMaxTrialsReached() {
        return mBlockState.getCurrentTrials() == mBlockInfo.getMaxTrials();
    }

    /**
     * Check required correct answers
     */
    public boolean isRequiredCorrectAnswersReached() {
        // Unlike the checks above this uses >=, and getCurrentSuccesses reads the
        // consecutive-correct counter, not the total.
        return mBlockState.getCurrentSuccesses() >= mBlockInfo.getCorrectAnswersRequiredForProgress();
    }

    /**
     * Check if last answer is correct
     */
    public boolean isLastAnswerCorrect(IPsyEngineTrial currentTrial) {
        // A null trial counts as not correct, while a trial without a user answer throws, so the
        // answer must be recorded before asking. Correctness is decided by equals on the answer
        // objects.
        if (null != currentTrial) {
            AbstractPsyEngineAnswer answer = currentTrial.getUserAnswer();
            if (null != answer) {
                return answer.equals(currentTrial.getCorrectAnswer());
            } else {
                throw new RuntimeException("User answer was not supplied");
            }
        }
        return false;
    }

    /**
     * Getters
     */
    protected PsyEngineBlockState getState() { return mBlockState; }
    protected PsyEngineBlockInfo getInfo() { return mBlockInfo; }
}
