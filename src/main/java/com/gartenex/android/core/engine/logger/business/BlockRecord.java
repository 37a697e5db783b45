/*
 * Holds the results of one block as a record for the Simple XML framework, which reads and writes
 * the annotated fields directly. The names in the annotations, not the Java field names, therefore
 * define the stored format. Each block owns one PsyDataRecord and an ordered list of TrialRecord
 * entries, and is itself listed under a SessionRecord's Blocks element, forming a session, block
 * and trial tree. Setters fill the fields before writing, and after reading the getters expose the
 * parsed values.
 */
package com.gartenex.android.core.engine.logger.business;

import com.gartenex.android.core.engine.block.PsyEngineBlockState;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Block")
public class BlockRecord {
    @Element(name = "Blockexec")
    private int mBlockexec;
    /**
     * Written as the blockn attribute, which is separate from the block attribute that holds
     * mOriginalNum, so one block carries both numbers.
     */
    @Attribute(name = "blockn")
    private int mNum;
    /**
     * Stored as a whole int, and the getter widens it to float, so a value set to 350 reads back
     * as 350.0; the wrong-answer average below behaves the same way.
     */
    @Element(name = "RT")
    private int mAverageCorrectResponseTime;
    @Element(name = "rter")
    private int mAverageWrongResponseTime;
    @Element(name = "time")
    private int mTotalBlockTimeInSec;
    @Element(name = "nrev")
    private int mActualReversals;
    /**
     * Boxed and optional: while it is null the thr element is left out of the XML. setThr takes a
     * primitive, so it can fill the value but cannot set it back to null.
     */
    @Element(name = "thr", required = false)
    private Float mThr;
    @Element(name = "lthr", required = false)
    private Float mThrLog;
    @Element(name = "ntrial")
    private int mTrialsNumber;
    @Element(name = "per_n1")
    private int mFirstIntervalTargetPrecent;
    @Element(name = "nerr")
    private int mWrongAnswers;
    @Element(name = "nscc")
    private int mCorrectAnswers;
    @Element(name = "OverFlow")
    private int mOverflowUnderflow;
    @Element(name = "L_Date")
    private String mDate;
    @Element(name = "Points")
    private int mPoints;
    @Element(name = "Stars")
    private int mStars;
    /**
     * Optional like thr, and setDifficultiesAverage takes a primitive, so once set it can no
     * longer be cleared to null.
     */
    @Element(name = "DifficultiesAverage", required = false)
    private Float mDifficultiesAverage;

    /**
     * A required element, so XML without ExitReason cannot be read into this class; the enum is
     * written as its constant name.
     */
    @Element(name = "ExitReason")
    private PsyEngineBlockState.PsyEngineExitReasonEnum mExitReason;
    @Element(name = "rtse")
    private float mStdErrCorrectResponseTime;
    @Element(name = "rterse")
    private float mStdErrWrongResponseTime;
    /**
     * A required attribute, so a parsed Block tag must carry type.
     */
    @Attribute(name = "type")
    private String mType;
    @Attribute(name = "block")
    private int mOriginalNum;


    /**
     * Package-private and created eagerly, so each block owns one PsyDataRecord from construction.
     * There is no setter, so callers fill it through getPsyDataRecord instead of replacing it.
     */
    @Element(name = "PsyData")
    PsyDataRecord mPsyDataRecord = new PsyDataRecord();

    /**
     * Returns the live list, not a copy, so trials the caller adds go straight into what gets
     * serialized.
     */
    public List<TrialRecord> getTrialRecords() {
        return mTrialsRecords;
    }

    /**
     * Starts as an empty ArrayList so trials can be added at once; entries are written under
     * Trials in list order.
     */
    @ElementList(name = "Trials")
    List<TrialRecord> mTrialsRecords = new ArrayList<TrialRecord>();

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public PsyDataRecord getPsyDataRecord() {
        return mPsyDataRecord;
    }

    public int getOriginalNum() {
        return mOriginalNum;
    }

    public void setOriginalNum(int originalNum) {
        this.mOriginalNum = originalNum;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public int getBlockexec() {
        return mBlockexec;
    }

    public void setBlockexec(int blockexec) {
        this.mBlockexec = blockexec;
    }

    public float getAverageCorrectResponseTime() {
        return mAverageCorrectResponseTime;
    }

    public void setAverageCorrectResponseTime(int averageCorrectResponseTime) {
        this.mAverageCorrectResponseTime = averageCorrectResponseTime;
    }

    public float getAverageWrongResponseTime() {
        return mAverageWrongResponseTime;
    }

    public void setAverageWrongResponseTime(int averageWrongResponseTime) {
        this.mAverageWrongResponseTime = averageWrongResponseTime;
    }

    public int getTotalBlockTimeInSec() {
        return mTotalBlockTimeInSec;
    }

    public void setTotalBlockTimeInSec(int totalBlockTimeInSec) {
        this.mTotalBlockTimeInSec = totalBlockTimeInSec;
    }

    public int getActualReversals() {
        return mActualReversals;
    }

    public void setActualReversals(int actualReversals) {
        this.mActualReversals = actualReversals;
    }

    /**
     * Unboxes mThr, so it throws NullPointerException unless thr was set or was present in the
     * parsed XML.
     */
    public float getThr() {
        return mThr;
    }

    public void setThr(float thr) {
        this.mThr = thr;
    }

    /**
     * Also unboxes, with the same NullPointerException when lthr is absent or unset.
     */
    public float getThrLog() {
        return mThrLog;
    }

    /**
     * Takes a boxed Float, so passing null removes lthr from later output.
     */
    public void setThrLog(Float thrLog) {
        this.mThrLog = thrLog;
    }

    public int getTrials() {
        return mTrialsNumber;
    }

    public void setTrials(int trialsNumber) {
        this.mTrialsNumber = trialsNumber;
    }

    public int getFirstIntervalTargetPrecent() {
        return mFirstIntervalTargetPrecent;
    }

    public void setFirstIntervalTargetPrecent(int firstIntervalTargetPrecent) {
        this.mFirstIntervalTargetPrecent = firstIntervalTargetPrecent;
    }

    public int getWrongAnswers() {
        return mWrongAnswers;
    }

    public void setWrongAnswers(int wrongAnswers) {
        this.mWrongAnswers = wrongAnswers;
    }

    public int getCorrectAnswers() {
        return mCorrectAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.mCorrectAnswers = correctAnswers;
    }

    public int getOverflowUnderflow() {
        return mOverflowUnderflow;
    }

    public void setOverflowUnderflow(int overflowUnderflow) {
        this.mOverflowUnderflow = overflowUnderflow;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        this.mPoints = points;
    }

    public int getStars() {
        return mStars;
    }

    public void setStars(int stars) {
        this.mStars = stars;
    }

    /**
     * Unboxes mDifficultiesAverage, so it must be set or parsed before this call, or a
     * NullPointerException is thrown.
     */
    public float getDifficultiesAverage() {
        return mDifficultiesAverage;
    }

    public void setDifficultiesAverage(float difficultiesAverage) {
        this.mDifficultiesAverage = difficultiesAverage;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setExitReason(PsyEngineBlockState.PsyEngineExitReasonEnum mExitReason) {
        this.mExitReason = mExitReason;
    }

    public PsyEngineBlockState.PsyEngineExitReasonEnum getExitReason() {
        return mExitReason;
    }

    public float getStdErrCorrectResponseTime() {
        return mStdErrCorrectResponseTime;
    }

    public void setStdErrCorrectResponseTime(float stdErr) {
        this.mStdErrCorrectResponseTime = stdErr;
    }

    public float getStdErrWrongResponseTime() {
        return mStdErrWrongResponseTime;
    }

    public void setStdErrWrongResponseTime(float stdErr) {
        this.mStdErrWrongResponseTime = stdErr;
    }

    /**
     * Optional attributes on the Block tag; while null they are not written.
     */
    @Attribute(name = "rule_type", required = false)
    private String mRuleType;
	@Attribute(name = "rule_if_type", required = false)
    private String mRuleIfType;
	/**
	 * Required attributes, so parsed XML must include both. As primitives they default to false,
	 * so a new record writes false until a setter runs.
	 */
	@Attribute(name = "created_by_rule")
    boolean mCreatedByRule;
	@Attribute(name = "rule_activated")
    boolean mRuleActivated;

    public String getRuleType() {
		return mRuleType;
	}
	public void setRuleType(String mRuleType) {
		this.mRuleType = mRuleType;
	}
	public String getRuleIfType() {
		return mRuleIfType;
	}
	public void setRuleIfType(String mRuleIfType) {
		this.mRuleIfType = mRuleIfType;
	}
	public boolean isCreatedByRule() {
		return mCreatedByRule;
	}

	public void setCreatedByRule(boolean mCreatedByRule) {
		this.mCreatedByRule = mCreatedByRule;
	}
	public boolean isRuleActivated() {
		return mRuleActivated;
	}
	public void setRuleActivated(boolean mRuleActivated) {
		this.mRuleActivated = mRuleActivated;
	}
}
