/*
 * Mutable record of one performance measure. It holds base and current values with the date of
 * each, an improvement figure, a unit string and a PsyVTestChartData.PsyPerformanceEnum type.
 * Floats default to 0 and the object fields to null until set.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.Date;

public class PsyPerformance {
	private float mBase;
	private float mCurrent;
	/**
	 * Stored as given. Nothing here computes it from mBase and mCurrent, so a base of 10, a
	 * current of 12 and an improvement of 0 can coexist unless the caller sets it.
	 */
	private float mImprovement;
    /**
     * Both setters keep the caller's Date object itself. Mutating that Date later changes the
     * value held here too.
     */
    private Date mBaseDate;
    private Date mCurrentDate;
	private PsyVTestChartData.PsyPerformanceEnum mType;
    private String mUnit;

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

	public float getImprovement() {
		return mImprovement;
	}

	public void setImprovement(float improvement) {
		this.mImprovement = improvement;
	}

    public Date getBaseDate() {
        return mBaseDate;
    }

    public void setBaseDate(Date baseDate) {
        this.mBaseDate = baseDate;
    }

    public Date getCurrentDate() {
        return mCurrentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.mCurrentDate = currentDate;
    }

    public PsyVTestChartData.PsyPerformanceEnum getType() {
        return mType;
    }

    public void setType(PsyVTestChartData.PsyPerformanceEnum type) {
        this.mType = type;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    @Override
    public String toString() {
        // Lists the unit before the two dates, which differs from the field order. Unset object
        // fields print as null.
        return "PsyPerformance{" +
                "mBase=" + mBase +
                ", mCurrent=" + mCurrent +
                ", mImprovement=" + mImprovement +
                ", mUnit='" + mUnit + '\'' +
                ", mBaseDate=" + mBaseDate +
                ", mCurrentDate=" + mCurrentDate +
                ", mType=" + mType +
                '}';
    }
}
