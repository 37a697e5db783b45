/*
 * Holds a maintenance frequency and the days left as plain ints. toString puts them on two lines,
 * so 30 and 5 print as "Frequency: 30\nDaysLeft: 5".
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyMaintenance {
    private int mFrequency;
    private int mDaysLeft;

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    public int getDaysLeft() {
        return mDaysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.mDaysLeft = daysLeft;
    }

    public String toString(){
        String result = "";
        result += "Frequency: " + mFrequency;
        result += "\nDaysLeft: " + mDaysLeft;
        return result;
    }
}
