package com.gartenex.android.core.engine.block;

import android.graphics.Point;

import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;

import java.util.Date;

/**
 * Plain holder of block settings with no validation. Unset ints read 0 and unset objects read
 * null. The analyzer treats the min and max target levels as inclusive bounds.
 */
public class PsyEngineBlockInfo {

    /**
     * Maximum number of trials.
     * Used as exit condition
     */
    private int mMaxTrials;

    /**
     * Maximum reachable target level.
     * Used as exit condition
     */
    private int mMaxTargetLevel;

    /**
     * Maximum number of reversals.
     * Used as exit condition
     */
    private int mMaxReversals;

    /**
     * Number of overflow fails to ignore before declaring an overflow
     */
    private int mRequiredOverflowFails;

    /**
     * Number of underflow successes to ignore before declaring an underflow
     */
    private int mRequiredUnderflowSuccesses;

    /**
     * Number of block
     */
    private int mNumber;

    /**
     * Original number of block
     */
    private int mOriginalNumber;

    /**
     * Correct answers required to increase level
     */
    private int mCorrectAnswersRequired;

    /**
     * Center point
     */
    private Point mCenterPoint;

    /**
     * Initial difficulty frame
     */
    private int mInitialFrame;

    /**
     * Reversal trials to ignore
     */
    private int mIgnoreReversals;

    /**
     * Minimum target level.
     * Used as exit condition
     */
    private int mMinTargetLevel;

    /**
     * Issue date
     */
    private Date mIssueDate;

    /**
     * Total percentage of points to use
     */
    private float mTotalPointsPercentageUsed;

    /**
     * Score block
     */
    private PsyScoreBlock mScoreBlock;

    /**
     * Dpi of screen
     */
    private float mDPI;

    /**
     * Defines if block was created by rule engine
     */
    private boolean mCreatedByRule;

    /**
     * Defines if rule was activated
     */
    private boolean mRuleActivated;

    /**
     * Rule from visiontest plan
     */
    private PsyRule mRule;

    /**
     * Getters/Setters
     */
    public void setMaxTrials(int maxTrials) { mMaxTrials = maxTrials; }
    public int getMaxTrials() { return mMaxTrials; }
    public void setMaxTargetLevel(int maxTargetLevel) { mMaxTargetLevel = maxTargetLevel; }
    public int getMaxTargetLevel() { return mMaxTargetLevel; }
    public int getMaxReversals() { return mMaxReversals; }
    public void setMaxReversals(int mMaxReversals) { this.mMaxReversals = mMaxReversals; }
    /**
     * The analyzer compares current counts with this and with the underflow value using ==, so
     * both act as exact targets.
     */
    public int getRequiredOverflowFails() { return mRequiredOverflowFails; }
    public void setRequiredOverflowFails(int requiredOverflowFails) { mRequiredOverflowFails = requiredOverflowFails; }
    public int getRequiredUnderflowSuccesses() { return mRequiredUnderflowSuccesses; }
    public void setRequiredUnderflowSuccesses(int requiredUnderflowSuccesses) { mRequiredUnderflowSuccesses = requiredUnderflowSuccesses; }
    public int getNumber() { return mNumber; }
    public void setNumber(int mNumber) { this.mNumber = mNumber; }
    public int getOriginalNumber() { return mOriginalNumber; }
    public void setOriginalNumber(int mOriginalNumber) { this.mOriginalNumber = mOriginalNumber; }
    /**
     * Backed by mCorrectAnswersRequired. The analyzer compares it with >= against consecutive
     * correct answers, not the total.
     */
    public int getCorrectAnswersRequiredForProgress() { return mCorrectAnswersRequired; }
    public void setCorrectAnswersRequiredForProgress(int correctAnswersRequiredForProgress) { mCorrectAnswersRequired = correctAnswersRequiredForProgress; }
    public Point getCenterPoint() { return mCenterPoint; }
    /**
     * Keeps the given Point object itself, so later changes to that object show here too.
     */
    public void setCenterPoint(Point pointShift) { mCenterPoint = pointShift; }
    public int getInitialFrame() { return mInitialFrame; }
    public void setInitialFrame(int initialFrame) { mInitialFrame = initialFrame; }
    public int getIgnoreReversals() { return mIgnoreReversals; }
    public void setIgnoreReversals(int ignoreFails) { mIgnoreReversals = ignoreFails; }
    public int getMinTargetLevel() { return mMinTargetLevel; }
    public void setMinTargetLevel(int minLevel) { mMinTargetLevel = minLevel; }
    public Date getIssueDate() { return mIssueDate; }
    public void setIssueDate(Date mIssueDate) { this.mIssueDate = mIssueDate; }
    public float getTotalPointsPercentageUsed() { return mTotalPointsPercentageUsed; }
    public void setTotalPointsPercentageUsed(float totalPointsPercentageUsed) { mTotalPointsPercentageUsed = totalPointsPercentageUsed; }
    public PsyScoreBlock getScoreBlock() { return mScoreBlock; }
    public void setScoreBlock(PsyScoreBlock score) { mScoreBlock = score; }
    public float getDpi() { return mDPI; }
    public void setDpi(float dpi) { mDPI = dpi; }
    public boolean isCreatedByRule() { return mCreatedByRule; }
    public void setCreatedByRule(boolean creatededByRule) { mCreatedByRule = creatededByRule; }
    public boolean isRuleActivated() { return mRuleActivated; }
    public void setRuleActivated(boolean isActivated) { mRuleActivated = isActivated; }
    public void setRule(PsyRule rule) { mRule = rule; }
    public PsyRule getRule() { return mRule; }

    @Override
    public String toString() {
        // Diagnostic text only. The IgnoreOverflowFails label prints mRequiredOverflowFails.
        // Underflow successes, correct answers, dpi, date, score block and rule fields are not
        // included.
        return "Number: " + mNumber + "\n" +
                "Original Number: " + mOriginalNumber + "\n" +
                "MaxReversals: " + mMaxReversals + "\n" +
                "MaxTrials: " + mMaxTrials + "\n" +
                "Ignore reversals: " + mIgnoreReversals + "\n" +
                "Initial Frame: " + mInitialFrame + "\n" +
                "IgnoreOverflowFails: " + mRequiredOverflowFails + "\n" +
                "MaxTargetLevel: " + mMaxTargetLevel + "\n" +
                "MinTargetLevel: " + mMinTargetLevel + "\n" +
                "Center point: " + mCenterPoint;
    }
}
