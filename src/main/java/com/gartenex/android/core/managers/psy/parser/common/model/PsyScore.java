/*
 * Serializable score record: an int scale range, float base, current and improvement values, and a
 * flag for crossing the maximum. All fields are primitives, so all are written when the object is
 * serialized.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.io.Serializable;

public class PsyScore implements Serializable{
    /**
     * The scale bounds are ints while the scores are floats. Nothing checks that min is at most
     * max or that base and current lie inside the range.
     */
    private int mScaleMin;
    private int mScaleMax;
    private float mBase;
    private float mCurrent;
    /**
     * Set independently and not computed from base and current. It is read back through
     * getmImprovement, whose name does not match setImprovement.
     */
    private float mImprovement;
    /**
     * A stored flag, never derived by comparing mCurrent with mScaleMax.
     */
    private boolean mMaxCrossed;

    public int getScaleMin() {
        return mScaleMin;
    }

    public void setScaleMin(int min) {
        this.mScaleMin = min;
    }

    public int getScaleMax() {
        return mScaleMax;
    }

    public void setScaleMax(int max) {
        this.mScaleMax = max;
    }

    public float getBase() {
        return mBase;
    }

    public void setBase(float base) {
        this.mBase = base;
    }

    public float getCurrent() {
        return mCurrent;
    }

    public void setCurrent(float current) {
        this.mCurrent = current;
    }

    public boolean isMaxCrossed() {
        return mMaxCrossed;
    }

    public void setMaxCrossed(boolean maxCrossed) {
        this.mMaxCrossed = maxCrossed;
    }

    public float getmImprovement() {
        return mImprovement;
    }

    public void setImprovement(float improvement) {
        this.mImprovement = improvement;
    }

    public String toString(){
        String result = "";
        result += "scaleMin: " + mScaleMin;
        result += "\nscaleMax: " + mScaleMax;
        result += "\nbase: " + mBase;
        result += "\ncurrent: " + mCurrent;
        result += "\nmaxCrossed: " + mMaxCrossed;
        result += "\nimprovement: " + mImprovement;
        return result;
    }
}
