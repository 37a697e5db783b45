/*
 * Holds base, current and improvement values as strings under the lowercase JSON keys "base",
 * "current" and "improvement". None of them is converted to a number here, and
 * VisionTestExtendedScore builds on this class.
 */
package com.gartenex.android.core.managers.backend.model.VisionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VisionTestBasicScore {
	
    @JsonProperty("base")
	private String mBase;
    
    @JsonProperty("current")
	private String mCurrent;
    
    @JsonProperty("improvement")
	private String mImprovement;

	public String getBase() {
		return mBase;
	}

	public void setBase(String base) {
		mBase = base;
	}

	public String getCurrent() {
		return mCurrent;
	}

	public void setCurrent(String current) {
		mCurrent = current;
	}

	public String getImprovement() {
		return mImprovement;
	}
	
	public void setImprovement(String improvement) {
		mImprovement = improvement;
	}
}
