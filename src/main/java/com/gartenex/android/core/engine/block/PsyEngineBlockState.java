/*
 * Holds the mutable counters and flags of one block while it runs: target and difficulty levels,
 * counts of trials, reversals, successes and failures, boundary and trend state, score values and
 * the exit reason. It contains storage only. PsyEngineBlockUpdater changes these values, and
 * PsyEngineBlockAnalyzer compares them with PsyEngineBlockInfo limits. The constructor creates the
 * reversal list and sets both boundary states to NATURAL. The trend starts as NATURAL, the exit
 * reason as UNDEFINED, and every counter at zero.
 */
package com.gartenex.android.core.engine.block;

import java.util.ArrayList;
import java.util.List;

/**
 * Current status of psychological block model
 */
public class PsyEngineBlockState {

    // Exit reasons
    public enum PsyEngineExitReasonEnum {
        /**
         * UNDEFINED is the initial value of mExitReason. The other four values correspond to the
         * analyzer's trial, reversal, overflow and underflow checks.
         */
        UNDEFINED,
        MAX_TRIALS_REACHED,
        MAX_REVERSALS_REACHED,
        OVERFLOW,
        UNDERFLOW
    }

    // Boundaries checks status
    public enum PsyEngineBoundariesStateEnum {
        /**
         * NATURAL is the value both boundary fields receive in the constructor.
         */
        NATURAL,
        OVERFLOW,
        UNDERFLOW
    }

    // Trend
    public enum PsyEngineTrendEnum {
        /**
         * reverseTrend in the updater swaps only POSITIVE and NEGATIVE, so a NATURAL trend stays
         * NATURAL until it is set explicitly.
         */
        NATURAL,
        POSITIVE,
        NEGATIVE
    }

    // Trend type
    private PsyEngineTrendEnum mCurrentTrend = PsyEngineTrendEnum.NATURAL;

    // Current default difficulty level
    private int mCurrentDifficultyLevel;

    // Current target level
    private int mCurrentTargetLevel;

    // Current overflow fails
    private int mCurrentOverflowFails;

    // Current underflow successes
    private int mCurrentUnderflowSuccesses;

    // Current boundaries check state
    private PsyEngineBoundariesStateEnum mCurrentBoundariesState;
    /**
     * Kept apart from mCurrentBoundariesState; each starts as NATURAL and changes only through its
     * own setter.
     */
    private PsyEngineBoundariesStateEnum mFinalBoundariesState;

    // Current reversals
    private int mCurrentReversals;

    // Current trials
    private int mCurrentTrials;

    // Current consecutive correct answers
    private int mCurrentConsecCorrectAnswers;

    // Current failures
    private int mCurrentFailures;

    // Current total failures
    private int mCurrentTotalFailures;

    // Current total successes
    private int mCurrentTotalSuccesses;

    // Current score thr
    private float mThr;

    // Points for current session block
    private int mCurrentBlockPoints;

    // Difficulties average
    private float mDifficultiesAverage;

    // Stars
    private int mStars;

    // List of reversal trials
    private List<PsyEngineReversalTrialDescriptor> mReversalTrials;

    // Reason of block exit
    private PsyEngineExitReasonEnum mExitReason = PsyEngineExitReasonEnum.UNDEFINED;

    /**
     * The analyzer compares these two counters with their limits by exact equality, so a value set
     * past the limit makes those checks false.
     */
    public int getCurrentUnderflowSuccesses() { return mCurrentUnderflowSuccesses; }
    public void setCurrentUnderflowSuccesses(int mCurrentUnderflowSuccesses) { this.mCurrentUnderflowSuccesses = mCurrentUnderflowSuccesses; }
    public int getCurrentOverflowFails() { return mCurrentOverflowFails; }
    public void setCurrentOverflowFails(int mCurrentOverflowFails) { this.mCurrentOverflowFails = mCurrentOverflowFails; }
    public int getCurrentTrials() { return mCurrentTrials; }
    public void setCurrentTrials(int mCurrentTrials) { this.mCurrentTrials = mCurrentTrials; }
    public int getCurrentTargetLevel() { return mCurrentTargetLevel; }
    public void setCurrentTargetLevel(int mCurrentTargetLevel) { this.mCurrentTargetLevel = mCurrentTargetLevel; }
    /**
     * These accessors read and write mCurrentConsecCorrectAnswers, the consecutive-correct
     * counter, not mCurrentTotalSuccesses.
     */
    public int getCurrentSuccesses() { return mCurrentConsecCorrectAnswers; }
    public void setCurrentSuccesses(int mCurrentSuccesses) { this.mCurrentConsecCorrectAnswers = mCurrentSuccesses; }
    public int getCurrentReversals() { return mCurrentReversals; }
    public void setCurrentReversals(int mReversals) { this.mCurrentReversals = mReversals; }
    public int getCurrentFailures() { return mCurrentFailures; }
    public void setCurrentFailures(int mCurrentFailures) { this.mCurrentFailures = mCurrentFailures; }
    public int getCurrentTotalFailures() { return mCurrentTotalFailures; }
    public void setCurrentTotalFailures(int mCurrentTotalFailures) { this.mCurrentTotalFailures = mCurrentTotalFailures; }
    public int getCurrentTotalSuccesses() { return mCurrentTotalSuccesses; }
    public void setCurrentTotalSuccesses(int mCurrentTotalSuccesses) { this.mCurrentTotalSuccesses = mCurrentTotalSuccesses; }
    public PsyEngineTrendEnum getCurrentTrend() { return mCurrentTrend; }
    public void setCurrentTrend(PsyEngineTrendEnum mCurrentTrend) { this.mCurrentTrend = mCurrentTrend; }
    public PsyEngineBoundariesStateEnum getCurrentBoundariesState() { return mCurrentBoundariesState; }
    public void setCurrentBoundariesState(PsyEngineBoundariesStateEnum boundariesState) { mCurrentBoundariesState = boundariesState; }
    public PsyEngineBoundariesStateEnum getFinalBoundariesState() { return mFinalBoundariesState; }
    public void setFinalBoundariesState(PsyEngineBoundariesStateEnum mFinalBoundariesState) { this.mFinalBoundariesState = mFinalBoundariesState; }
    public int getCurrentDifficultyLevel() { return mCurrentDifficultyLevel; }
    public void setCurrentDifficultyLevel(int mCurrentDifficultyLevel) { this.mCurrentDifficultyLevel = mCurrentDifficultyLevel; }
    /**
     * Returns the live list rather than a copy. The updater appends to it directly, and since
     * there is no setter, the list created in the constructor is the only one.
     */
    public List<PsyEngineReversalTrialDescriptor> getReversalTrials() { return mReversalTrials; }
    public float getThr() { return mThr; }
    public void setThr(float thr) { mThr = thr; }
    public int getCurrentBlockPoints() { return mCurrentBlockPoints; }
    public void setCurrentBlockPoints(int currentBlockPoints) { mCurrentBlockPoints = currentBlockPoints; }
    public float getDifficultiesAverage() { return mDifficultiesAverage; }
    public void setDifficultiesAverage(float difficultiesAverage) { mDifficultiesAverage = difficultiesAverage; }
    public int getStars() { return mStars; }
    public void setStars(int stars) { mStars = stars; }
    public void setExitReason(PsyEngineExitReasonEnum exitReason) { mExitReason = exitReason; }
    public PsyEngineExitReasonEnum getExitReason() { return mExitReason; }

    /**
     * Ctor
     */
    public PsyEngineBlockState() {
        // Creating the list here keeps getReversalTrials non-null, which the updater relies on
        // when it adds a descriptor.
        mReversalTrials = new ArrayList<PsyEngineReversalTrialDescriptor>();
        mCurrentBoundariesState = PsyEngineBoundariesStateEnum.NATURAL;
        mFinalBoundariesState = PsyEngineBoundariesStateEnum.NATURAL;
    }

    /**
     * Formatted string representation of current object state
     */
    @Override
    public String toString() {
        // mCurrentTrend is dereferenced, so a null set through setCurrentTrend makes this throw
        // NullPointerException; the other fields print null instead.
        String ret = "Trend: " + mCurrentTrend.toString();
        ret += "\nTargetLevel: " + mCurrentTargetLevel;
        ret += "\nCurrentReversals: " + mCurrentReversals;
        ret += "\nCurrentTrials: " + mCurrentTrials;
        ret += "\nCurrentOverflowFails: " + mCurrentOverflowFails;
        ret += "\nDifficultyLevel: " + mCurrentDifficultyLevel;
        ret += "\nCurretConsecCorrectAnswers: " + mCurrentConsecCorrectAnswers;
        ret += "\nScore: " + mThr;
        ret += "\nTotal successes: " + mCurrentTotalSuccesses;
        ret += "\nTatal Failures: " + mCurrentTotalFailures;
        ret += "\nExitReason: " + mExitReason;
        return ret;
    }
}
