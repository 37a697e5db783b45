/*
 * Mutable record of one session. It holds a number, raw date, time and duration strings, int
 * score, stars and milestone, several float metrics, and a separately stored Date. Each field is
 * set on its own with no validation or cross-field derivation, and toString lists all thirteen
 * fields in declaration order.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.Date;

public class PsySession{
    private int mNum;
    /**
     * Date, time and duration are kept as the raw strings given. Nothing here parses or checks
     * their format.
     */
    private String mDate;
    private String mTime;
    private String mDuration;
    /**
     * Like the other float metrics, this defaults to 0.0 until set, so an unset value looks the
     * same as a real 0.
     */
    private float mDifficulty;
    /**
     * Score, stars and milestone are ints, unlike the float metrics, so fractional values must be
     * converted before setting.
     */
    private int mScore;
    private int mStars;
    private float mBrainSpeed;
    private int mMilestone;
    private float mClusterSpeed;
    private float mClusterDifficulty;
    private float mMyVisionImprovement;
    /**
     * Not derived from mDate or mTime. It stays null unless setDateFormatted is called, and the
     * setter keeps the caller's Date object itself, so later changes to that object show here.
     */
    private Date mDateFormatted;

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public float getDifficulty() {
        return mDifficulty;
    }

    public void setDifficulty(float difficulty) {
        this.mDifficulty = difficulty;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public int getStars() {
        return mStars;
    }

    public void setStars(int stars) {
        this.mStars = stars;
    }

    public float getBrainSpeed() {
        return mBrainSpeed;
    }

    public void setBrainSpeed(float brainSpeed) {
        this.mBrainSpeed = brainSpeed;
    }

    public int getMilestone() {
        return mMilestone;
    }

    public void setMilestone(int milestone) {
        this.mMilestone = milestone;
    }

    public float getClusterSpeed() {
        return mClusterSpeed;
    }

    public void setClusterSpeed(float clusterSpeed) {
        this.mClusterSpeed = clusterSpeed;
    }

    public float getClusterDifficulty() {
        return mClusterDifficulty;
    }

    public void setClusterDifficulty(float clusterDifficulty) {
        this.mClusterDifficulty = clusterDifficulty;
    }

    public float getMyVisionImprovement() {
        return mMyVisionImprovement;
    }

    public void setMyVisionImprovement(float myVisionImprovement) {
        this.mMyVisionImprovement = myVisionImprovement;
    }

    public Date getDateFormatted() {
        return mDateFormatted;
    }

    public void setDateFormatted(Date dateFormatted) {
        this.mDateFormatted = dateFormatted;
    }

    @Override
    public String toString() {
        // The three string fields are wrapped in single quotes, and unset strings or the Date
        // print as null.
        return "PsySession{" +
                "mNum=" + mNum +
                ", mDate='" + mDate + '\'' +
                ", mTime='" + mTime + '\'' +
                ", mDuration='" + mDuration + '\'' +
                ", mDifficulty=" + mDifficulty +
                ", mScore=" + mScore +
                ", mStars=" + mStars +
                ", mBrainSpeed=" + mBrainSpeed +
                ", mMilestone=" + mMilestone +
                ", mClusterSpeed=" + mClusterSpeed +
                ", mClusterDifficulty=" + mClusterDifficulty +
                ", mMyVisionImprovement=" + mMyVisionImprovement +
                ", mDateFormatted=" + mDateFormatted +
                '}';
    }
}
