/*
 * Records a single trial as a Trial element inside a BlockRecord's Trials list, mapped for the
 * Simple XML framework. Most fields are required primitives that fall back to Java defaults of 0
 * or false when unset. Target size, contrast and the ignored-reversal flag are boxed and optional,
 * so they can be left out of the XML.
 */
package com.gartenex.android.core.engine.logger.business;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Trial")
public class TrialRecord {
    /**
     * The blank line below does not detach this annotation; it still maps the long field to
     * Second_From_Begining.
     */
    @Element(name = "Second_From_Begining")

    private long mSecondsFromBegining;

    /**
     * The field is named mThr but is written under the Tamp element name, so readers of the log
     * see Tamp, not the Java name.
     */
    @Element(name = "Tamp")
    private float mThr;

    @Element(name = "Reaction_Time")
    private long mResponseTime;

    @Element(name = "Target_In_Set")
    private int mTargetInSet;

    @Element(name = "Correct_Answer")
    private boolean mUserAnswerCorrect;

    @Element(name = "Trial_Number")
    private int mTrialNumber;

    @Element(name = "Difficulty_Level")
    private int mDifficultyLevel;

    @Element(name = "Points_Assigned")
    private int mPointsAssigned;

    @Element(name = "Current_Score")
    private int mPointsTotal;

    /**
     * Optional; while null, TargetSize is omitted, and the same holds for TargetContrast below.
     */
    @Element(name = "TargetSize", required = false)
    private Integer mSize;

    @Element(name = "TargetContrast", required = false)
    private Float mContrast;

    @Element(name = "TotalTime")
    private long mTotalTime;

    /**
     * Required and primitive, so it is always written, as false unless set.
     */
    @Element(name = "ReversalTrial")
    private boolean mReversalTrial;

    @Element(name = "ReversalTrialIgnored", required = false)
    private Boolean mReversalTrialIgnored;

    /**
     * Returns the long widened to float, so 90 reads back as 90.0, and very large values can lose
     * precision in the conversion.
     */
    public float getSecondsFromBegining() {
        return mSecondsFromBegining;
    }

    public void setSecondsFromBegining(long secondsFromBegining) {
        this.mSecondsFromBegining = secondsFromBegining;
    }

    public float getThr() {
        return mThr;
    }

    public void setThr(float thr) {
        this.mThr = thr;
    }

    public long getResponseTime() {
        return mResponseTime;
    }

    public void setResponseTime(long responseTime) {
        this.mResponseTime = responseTime;
    }

    public int getTargetInSet() {
        return mTargetInSet;
    }

    public void setTargetInSet(int targetInSet) {
        this.mTargetInSet = targetInSet;
    }

    public boolean isUserAnswerCorrect() {
        return mUserAnswerCorrect;
    }

    public void setUserAnswerCorrect(boolean userAnswerCorrect) {
        this.mUserAnswerCorrect = userAnswerCorrect;
    }

    public int getTrialNumber() {
        return mTrialNumber;
    }

    public void setTrialNumber(int trialNumber) {
        this.mTrialNumber = trialNumber;
    }

    public int getDifficultyLevel() {
        return mDifficultyLevel;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.mDifficultyLevel = difficultyLevel;
    }

    public int getPointsAssigned() {
        return mPointsAssigned;
    }

    public void setPointsAssigned(int pointsAssigned) {
        this.mPointsAssigned = pointsAssigned;
    }

    public int getPointsTotal() {
        return mPointsTotal;
    }

    public void setPointsTotal(int pointsTotal) {
        this.mPointsTotal = pointsTotal;
    }

    /**
     * Unboxes mSize and throws NullPointerException when no size was set or parsed. getContrast
     * below instead returns the boxed Float and passes null through.
     */
    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public Float getContrast() {
        return mContrast;
    }

    /**
     * Takes a primitive, so contrast cannot be cleared back to null once it is set.
     */
    public void setContrast(float contrast) {
        this.mContrast = contrast;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(long totalTime) {
        this.mTotalTime = totalTime;
    }

    public void setReversalTrial(boolean mReversalTrial) {
        this.mReversalTrial = mReversalTrial;
    }

    public boolean getReversalTrial() {
        return mReversalTrial;
    }

    /**
     * Accepts null, which drops ReversalTrialIgnored from the written XML. The getter below
     * returns that null rather than false.
     */
    public void setReversalTrialIgnored(Boolean mReversalTrialIgnored) {
        this.mReversalTrialIgnored = mReversalTrialIgnored;
    }

    public Boolean getReversalTrialIgnored() {
        return mReversalTrialIgnored;
    }
}
