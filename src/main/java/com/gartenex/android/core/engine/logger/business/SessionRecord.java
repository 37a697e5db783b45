/*
 * Top of the logged record tree: one session holding session-wide totals, timing and user ratings
 * plus the list of BlockRecord entries, each with its own trials. All of it is mapped to XML by
 * the Simple XML framework. A new instance stamps its creation time at construction, and the other
 * fields keep their Java defaults until setters fill them. Optional ratings and the average are
 * boxed so they can be absent.
 */
package com.gartenex.android.core.engine.logger.business;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Session")
public class SessionRecord {
    /**
     * Stamps the creation time in milliseconds since the epoch. When a record is parsed from XML,
     * the required CreationTimeStamp element overwrites this value.
     */
    public SessionRecord() {
        setCreationTimeStamp(System.currentTimeMillis());
    }

    @Element(name = "UserID")
    private int mUserId;

    @Element(name = "Session")
    private int mSessionId;

    @Element(name = "LoginID")
    private int mLoginId;

    @Element(name = "TOTALSESSIONTIME")
    private long mTotalSessionTime;

    /**
     * The date is split across three int elements, while the hour is a String, so the hour's
     * format is whatever the caller passes to setHour.
     */
    @Element(name = "Day_Stamp")
    private int mDay;

    @Element(name = "Month_Stamp")
    private int mMonth;

    @Element(name = "Year_Stamp")
    private int mYear;

    @Element(name = "Hour_Stamp")
    private String mHour;

    @Element(name = "Total_Blocks")
    private int mTotalBlocks;

    @Element(name = "Total_Score")
    private int mTotalPoints;

    @Element(name = "Frequency_Bonus")
    private int mFrequencyBonus;

    @Element(name = "Stars")
    private int mEntitledStars;

    /**
     * Optional user ratings: while null the element is omitted. The getters unbox, so reading one
     * that was never set or was absent from the parsed XML throws NullPointerException.
     */
    @Element(name = "Happy", required = false)
    private Integer mUserHappiness;

    @Element(name = "Difficulty", required = false)
    private Integer mUserDifficulty;

    @Element(name = "Complexity", required = false)
    private Integer mUserComplexity;

    /**
     * Not derived from the blocks' own DifficultiesAverage values here; it only changes through
     * setDifficultiesAverage, and its getter unboxes like the ratings.
     */
    @Element(name = "TotalDifficultiesAverage", required = false)
    private Float mDifficultiesAverage;

    /**
     * Required elements, so XML without ProgramStatus or VTType cannot be parsed into this class;
     * each is written by its enum constant name.
     */
    @Element(name = "ProgramStatus")
    private PsyUserStatus.PsyProgramStatusEnum mProgramStatus;

    @Element(name = "VTType")
    private PsyVisionTest.PsyVTTypeEnum mVTType;

    /**
     * A primitive long that always holds a value, because the constructor sets it.
     */
    @Element(name = "CreationTimeStamp")
    private long mCreationTimeStamp;

    @Element(name = "TimeBeforeTrial")
    private long mTimeBeforeTrial;

    @Element(name = "UsedPaceID")
    private int mUserPaceId;

    /**
     * Returns the live list, so blocks added through it become part of the serialized session.
     * mTotalBlocks is set separately and is not computed from this list's size.
     */
    public List<BlockRecord> getBlockRecords() {
        return mBlockRecords;
    }

    /**
     * Starts as an empty ArrayList so blocks can be added at once; they are written under Blocks
     * in list order.
     */
    @ElementList(name = "Blocks")
    private List<BlockRecord> mBlockRecords = new ArrayList<BlockRecord>();

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public void setSessionId(int sessionId) {
        this.mSessionId = sessionId;
    }

    public int getLoginId() {
        return mLoginId;
    }

    public void setLoginId(int loginId) {
        this.mLoginId = loginId;
    }

    public long getTotalSessionTime() {
        return mTotalSessionTime;
    }

    public void setTotalSessionTime(long totalSessionTime) {
        mTotalSessionTime = totalSessionTime;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public String getHour() {
        return mHour;
    }

    public void setHour(String hour) {
        this.mHour = hour;
    }

    public int getTotalBlocks() {
        return mTotalBlocks;
    }

    public void setTotalBlocks(int totalBlocks) {
        this.mTotalBlocks = totalBlocks;
    }

    public int getTotalPoints() {
        return mTotalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.mTotalPoints = totalPoints;
    }

    public int getFrequencyBonus() {
        return mFrequencyBonus;
    }

    public void setFrequencyBonus(int frequencyBonus) {
        this.mFrequencyBonus = frequencyBonus;
    }

    public int getEntitledStars() {
        return mEntitledStars;
    }

    public void setEntitledStars(int entitledStars) {
        this.mEntitledStars = entitledStars;
    }

    public int getUserHappiness() {
        return mUserHappiness;
    }

    public void setUserHappiness(int happiness) {
        this.mUserHappiness = happiness;
    }

    public int getUserDifficulty() {
        return mUserDifficulty;
    }

    public void setUserDifficulty(int difficulty) {
        this.mUserDifficulty = difficulty;
    }

    public int getUserComplexity() {
        return mUserComplexity;
    }

    public void setUserComplexity(int complexity) {
        this.mUserComplexity = complexity;
    }

    public float getDifficultiesAverage() {
        return mDifficultiesAverage;
    }

    public void setDifficultiesAverage(float difficultiesAverage) {
        this.mDifficultiesAverage = difficultiesAverage;
    }

    public PsyVisionTest.PsyVTTypeEnum getVTType() {
        return mVTType;
    }

    public void setVTtype(PsyVisionTest.PsyVTTypeEnum vTtype) {
        this.mVTType = vTtype;
    }

    public PsyUserStatus.PsyProgramStatusEnum getProgramStatus() {
        return mProgramStatus;
    }

    public void setProgramStatus(PsyUserStatus.PsyProgramStatusEnum programStatus) {
        this.mProgramStatus = programStatus;
    }

    public long getCreationTimeStamp() {
        return mCreationTimeStamp;
    }

    /**
     * Overwrites the timestamp the constructor stored.
     */
    public void setCreationTimeStamp(long creationTimeStamp) {
        this.mCreationTimeStamp = creationTimeStamp;
    }

    public long getTimeBeforeTrial() {
        return mTimeBeforeTrial;
    }

    public void setTimeBeforeTrial(long timeBeforeTrial) {
        this.mTimeBeforeTrial = timeBeforeTrial;
    }

    public int getUserPaceId() {
        return mUserPaceId;
    }

    public void setUserPaceId(int mUserPaceId) {
        this.mUserPaceId = mUserPaceId;
    }

}
