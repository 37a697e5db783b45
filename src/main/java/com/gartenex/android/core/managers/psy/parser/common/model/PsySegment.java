/*
 * Mutable record of one segment: its number, completed and total session counts, and completed and
 * locked flags. toString prints these five values one per line.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsySegment {
    private int mNum;
    /**
     * Nothing checks that mSessionsCompleted stays within 0 and mSessionsTotal.
     */
    private int mSessionsCompleted;
    private int mSessionsTotal;
    /**
     * Both flags are stored as given rather than derived. A segment with 3 of 5 sessions done can
     * still be marked completed, or locked.
     */
    private boolean mCompleted;
    private boolean mLocked;


    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public int getSessionsCompleted() {
        return mSessionsCompleted;
    }

    public void setSessionsCompleted(int sessionsCompleted) {
        this.mSessionsCompleted = sessionsCompleted;
    }

    public int getSessionsTotal() {
        return mSessionsTotal;
    }

    public void setSessionsTotal(int sessionsTotal) {
        this.mSessionsTotal = sessionsTotal;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public void setCompleted(boolean completed) {
        this.mCompleted = completed;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }

    public String toString(){
        String result = "";
        result += "Num: " + mNum;
        result += "\nSessions Completed: " + mSessionsCompleted;
        result += "\nSessions Total: " + mSessionsTotal;
        result += "\nIsCompleted: " + mCompleted;
        result += "\nIsLocked: " + mLocked;
        return result;
    }

}
