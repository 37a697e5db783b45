/*
 * Groups one VisionTestResult with several score blocks, each bound to its own JSON key. "Score"
 * uses VisionTestExtendedScore, which adds scale fields, while "RT", "CS", "SlowReading" and
 * "FastReading" use VisionTestBasicScore with base, current and improvement values. The getters
 * and setters only pass references through, so any block missing from the JSON stays null.
 */
package com.gartenex.android.core.managers.backend.model.VisionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VisionState {
	
    @JsonProperty("VisionTestResult")
	private VisionTestResult mVisionTestResult;
    
    @JsonProperty("Score")
	private VisionTestExtendedScore mScore;
	
    /**
     * The accessors for this field are named getRt and setRt, while the JSON key stays "RT"; the
     * same applies to "CS" with getCs and setCs.
     */
    @JsonProperty("RT")
	private VisionTestBasicScore mRT;
	
    @JsonProperty("CS")
	private VisionTestBasicScore mCS;
	
    @JsonProperty("SlowReading")
	private VisionTestBasicScore mSlowReading;
	
    @JsonProperty("FastReading")
	private VisionTestBasicScore mFastReading;

	public VisionTestResult getVisionTestResult() {
		return mVisionTestResult;
	}

	public void setVisionTestResult(VisionTestResult visionTestResult) {
		this.mVisionTestResult = visionTestResult;
	}

	public VisionTestExtendedScore getScore() {
		return mScore;
	}

	public void setScore(VisionTestExtendedScore score) {
		this.mScore = score;
	}

	public VisionTestBasicScore getRt() {
		return mRT;
	}

	public void setRt(VisionTestBasicScore rt) {
		this.mRT = rt;
	}
	
	public VisionTestBasicScore getCs() {
		return mCS;
	}
	
	public void setCs(VisionTestBasicScore cs) {
		this.mCS = cs;
	}

	public VisionTestBasicScore getSlowReading() {
		return mSlowReading;
	}

	public void setSlowReading(VisionTestBasicScore slowReading) {
		this.mSlowReading = slowReading;
	}

	public VisionTestBasicScore getFastReading() {
		return mFastReading;
	}
	
	public void setFastReading(VisionTestBasicScore fastReading) {
		this.mFastReading = fastReading;
	}
}
