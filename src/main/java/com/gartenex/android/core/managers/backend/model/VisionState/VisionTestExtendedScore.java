/*
 * Adds the strings "scalemin", "scalemax" and "maxCrossed" to the base, current and improvement
 * values inherited from VisionTestBasicScore, so one object can hold all six keys; note that
 * "maxCrossed" is camel case while the scale keys are all lowercase.
 */
package com.gartenex.android.core.managers.backend.model.VisionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VisionTestExtendedScore extends VisionTestBasicScore {
	
    @JsonProperty("scalemin")
	private String mScaleMin;
    
    @JsonProperty("scalemax")
	private String mScaleMax;
    
    @JsonProperty("maxCrossed")
	private String mMaxCrossed;
    
	public String getScaleMin() {
		return mScaleMin;
	}
	
	public void setScaleMin(String scaleMin) {
		mScaleMin = scaleMin;
	}
	
	public String getScaleMax() {
		return mScaleMax;
	}
	
	public void setScaleMax(String scaleMax) {
		mScaleMax = scaleMax;
	}
	
	public String getMaxCrossed() {
		return mMaxCrossed;
	}
	
	public void setMaxCrossed(String maxCrossed) {
		mMaxCrossed = maxCrossed;
	}
}
