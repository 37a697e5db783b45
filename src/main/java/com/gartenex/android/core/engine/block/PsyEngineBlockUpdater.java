/*
 * Applies single-step changes to a PsyEngineBlockState: each counter is read, adjusted by one or
 * reset to zero, and written back through the state's setters. The updater keeps no counters of
 * its own, so anything else holding the same state sees the changes at once. upgradeLevel and
 * downgradeLevel move difficulty and target level in opposite directions. Reversals are also
 * stored as descriptors in the state's list and flagged on the trial's info.
 */
package com.gartenex.android.core.engine.block;

import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;

import java.security.InvalidParameterException;

/**
 * Class able to change internal state of psychological block
 */
public class PsyEngineBlockUpdater {

    /**
     * Status of block
     */
    private PsyEngineBlockState mBlockState;

    /**
     * Ctor
     */
    public PsyEngineBlockUpdater(PsyEngineBlockState blockState) {
        if (null == blockState) {
            throw new InvalidParameterException("sessionBlock can not be null!");
        }
        mBlockState = blockState;
    }

    /**
     * Increase overflow fails
     */
    public void increaseCurrentOverflowFails() {
        // Increments without capping; comparing the result with the limit is left to
        // PsyEngineBlockAnalyzer.
        int fails = mBlockState.getCurrentOverflowFails() + 1;
        mBlockState.setCurrentOverflowFails(fails);
    }

    /**
     * Increase underflow successes
     */
    public void increaseCurrentUnderflowSuccesses() {
        int successes = mBlockState.getCurrentUnderflowSuccesses() + 1;
        mBlockState.setCurrentUnderflowSuccesses(successes);
    }

    /**
     * Zero overflow fails
     */
    public void zeroCurrentOverflowFails() {
        mBlockState.setCurrentOverflowFails(0);
    }

    /**
     * Increase current trials
     */
    public void increaseCurrentTrials() {
        int trials = mBlockState.getCurrentTrials() + 1;
        mBlockState.setCurrentTrials(trials);
    }

    /**
     * Increase target level
     */
    public void increaseTargetLevel() {
        int level = mBlockState.getCurrentTargetLevel() + 1;
        mBlockState.setCurrentTargetLevel(level);
    }

    /**
     * Decrease target level
     */
    public void decreaseTargetLevel() {
        int level = mBlockState.getCurrentTargetLevel() - 1;
        mBlockState.setCurrentTargetLevel(level);
    }

    /**
     * Increase currents successes
     */
    public void increaseCurrentSuccesses() {
        // Both the consecutive counter and the running total go up, but ZeroCurrentSuccesses
        // clears only the consecutive one. For example, 3 correct answers, a reset, then 1 correct
        // answer gives consecutive 1 and total 4.
        int succesess = mBlockState.getCurrentSuccesses() + 1;
        mBlockState.setCurrentSuccesses(succesess);
        succesess = mBlockState.getCurrentTotalSuccesses() + 1;
        mBlockState.setCurrentTotalSuccesses(succesess);
    }

    /**
     * Zero current successes
     */
    public void ZeroCurrentSuccesses() {
        mBlockState.setCurrentSuccesses(0);
    }

    /**
     * Increase current reversals
     */
    public void increaseCurrentReversals(IPsyEngineTrial reversalTrial) {
        // With 2 reversals already recorded, reversals becomes 3 and ignoreReversal is false; it
        // is true only when the new count is zero or below.
        int reversals = mBlockState.getCurrentReversals() + 1;
        boolean ignoreReversal = reversals > 0 ? false : true;
        PsyEngineReversalTrialDescriptor descriptor = new PsyEngineReversalTrialDescriptor();
        descriptor.setTrial(reversalTrial);
        descriptor.setIgnored(ignoreReversal);
        // The trial and its info must be non-null. The info is flagged before the descriptor is
        // stored, and the count is written last.
        reversalTrial.getInfo().setReversalTrial(true);
        reversalTrial.getInfo().setReversalTrialIngore(ignoreReversal);
        mBlockState.getReversalTrials().add(descriptor);
        mBlockState.setCurrentReversals(reversals);
    }

    /**
     * Change trend
     */
    public void reverseTrend() {
        // NATURAL has no case, so it is left unchanged.
        switch (mBlockState.getCurrentTrend()) {
            case POSITIVE:
                mBlockState.setCurrentTrend(PsyEngineBlockState.PsyEngineTrendEnum.NEGATIVE);
                break;

            case NEGATIVE:
                mBlockState.setCurrentTrend(PsyEngineBlockState.PsyEngineTrendEnum.POSITIVE);
                break;
        }
    }

    /**
     * Increase difficulty level
     */
    public void increaseDifficultyLevel() {
        int level = mBlockState.getCurrentDifficultyLevel() + 1;
        mBlockState.setCurrentDifficultyLevel(level);
    }

    /**
     * Decrease difficulty level
     */
    public void decreaseDifficultyLevel() {
        int level = mBlockState.getCurrentDifficultyLevel() - 1;
        mBlockState.setCurrentDifficultyLevel(level);
    }

    /**
     * Increase current failures
     */
    public void increaseCurrentFailures() {
        // The streak counter and the total both rise; zeroCurrentFailures clears only the streak.
        int failures = mBlockState.getCurrentFailures() + 1;
        int totalFailures = mBlockState.getCurrentTotalFailures() + 1;
        mBlockState.setCurrentFailures(failures);
        mBlockState.setCurrentTotalFailures(totalFailures);
    }

    /**
     * Zero current failures
     */
    public void zeroCurrentFailures() {
        mBlockState.setCurrentFailures(0);
    }

    /**
     * Zero current trials
     */
    public void zeroCurrentTrials() {
        mBlockState.setCurrentTrials(0);
    }

    /**
     * Downgrade level
     */
    public void downgradeLevel() {
        // Starting from difficulty 5 and target 3, downgradeLevel gives 4 and 4, and upgradeLevel
        // gives 6 and 2.
        decreaseDifficultyLevel();
        increaseTargetLevel();
    }

    /**
     * Upgrade level
     */
    public void upgradeLevel() {
        increaseDifficultyLevel();
        decreaseTargetLevel();
    }

    /**
     * Accumulate trial points to block points
     */
    public void accumulateTrialPoints(IPsyEngineTrial trial) {
        // The trial's possible contribution is recorded on its info as assigned points and added
        // to the block total, so calling this twice for the same trial adds it twice.
        PsyEngineTrialInfo info = trial.getInfo();
        int currentPts = mBlockState.getCurrentBlockPoints();
        int trialPoints = info.getPointsPossibleContribution();
        info.setPointsAssigned(trialPoints);
        mBlockState.setCurrentBlockPoints(currentPts + trialPoints);
    }

    /**
     * Getters
     */
    protected PsyEngineBlockState getState() { return mBlockState; }
}
