/*
 * Holds a parsed history of sessions together with score, total, speed and duration figures. The
 * parser fills the scalar fields through setters. Sessions are added to the list returned by
 * getSessionByNum, because the list has no setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.ArrayList;
import java.util.List;

public class PsySessionsHistory {

    /**
     * Created empty so getSessionByNum and toString never see null. Callers add sessions to this
     * same list instance, and toString prints them in list order.
     */
    private List<PsySession> mSessionsByNum = new ArrayList<>();
    private int mCurrentTotalScore;
    private int mTargetScore;
    private int mTotal;
    private float mCurrentSpeed;
    private float mAverageDuration;
    private float mClusterDuration;

    public List<PsySession> getSessionByNum() {
        return mSessionsByNum;
    }

    public int getCurrentTotalScore() {
        return mCurrentTotalScore;
    }

    public void setCurrentTotalScore(int currentTotalScore) {
        this.mCurrentTotalScore = currentTotalScore;
    }

    public int getTargetScore() {
        return mTargetScore;
    }

    public void setTargetScore(int targetScore) {
        this.mTargetScore = targetScore;
    }

    /**
     * Prints only the two scores followed by each session. Total, speed and the duration fields
     * are left out. With no sessions the result is just the two score lines.
     */
    @Override
    public String toString() {

        String retVal = "";
        retVal += "Current Total Score: " + mCurrentTotalScore;
        retVal += "\nTarget Score: " + mTargetScore;
        for (PsySession psySession : mSessionsByNum) {
            retVal += "\nSESSION:\n";
            retVal += psySession.toString();
        }
        return retVal;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public float getCurrentSpeed() {
        return mCurrentSpeed;
    }

    public void setCurrentSpeed(float currentSpeed) {
        this.mCurrentSpeed = currentSpeed;
    }

    public float getAverageDuration() {
        return mAverageDuration;
    }

    public void setAverageDuration(float averageDuration) {
        this.mAverageDuration = averageDuration;
    }

    public float getClusterDuration() {
        return mClusterDuration;
    }

    public void setClusterDuration(float clusterDuration) {
        mClusterDuration = clusterDuration;
    }
}
