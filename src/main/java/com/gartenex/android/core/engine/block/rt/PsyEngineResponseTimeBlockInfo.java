/*
 * Carries the configuration of an RT block. It holds the three limits the analyzer uses for
 * threshold zeroing, the base target size and fixed contrast the block draws with, and the flag
 * that chooses between the adaptive first-time mode and the fixed-contrast mode.
 */
package com.gartenex.android.core.engine.block.rt;

import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;

public class PsyEngineResponseTimeBlockInfo extends PsyEngineBlockInfo {
	
	// RT- Trials Threshold
	private int mTrialsInspectionThreshold  = 0;
	public int getTrialsInspectionThreshold() {
		return mTrialsInspectionThreshold;
	}
	public void setTrialsInspectionThreshold(int mTrialsInspectionThreshold) {
		this.mTrialsInspectionThreshold = mTrialsInspectionThreshold;
	}
	
	// RT- Failures Trigger in Thresshold
	private int mFailuresTriggerInThreshold = 0;
	public int getFailruesTriggerInThreshold() {
		return mFailuresTriggerInThreshold;
	}
	public void setFailuresTriggerInThreshold(int mFailruesTriggerInThreshold) {
		this.mFailuresTriggerInThreshold = mFailruesTriggerInThreshold;
	}
	
	// RT- Number of Max Threshold Zeroing
	private int mMaxThZeroingAllowed;
	public int getNumThresholdZeroingAllowed() {
		return mMaxThZeroingAllowed;
	}
	public void setNumThresholdZeroingAllowed(int mMaxThZeroingAllowed) {
		this.mMaxThZeroingAllowed = mMaxThZeroingAllowed;
	}
	
	// Current RT Object size
	private int mSize;
	public int getSize() {
		return mSize;
	}
	public void setSize(int size) {
		this.mSize = size;
	}
	
	// Current RT Object contrast	
	private int mContrast;
	public int getContrast() {
		return mContrast;
	}
	public void setContrast(int contrast) {
		this.mContrast = contrast;
	}
	
	/**
	 * Read and written through isFirstTime and setFirstTime, and printed as StandAlone by
	 * toString.
	 */
	private boolean mStandAlone;
	public boolean isFirstTime() {
		return mStandAlone;
	}
	
	public void setFirstTime(boolean isFirstTime) {
		this.mStandAlone = isFirstTime;
	}
	
	@Override
	public String toString() {
		
		String text = "";
		
		// Plain assignment, so the initial empty string is overwritten and the RT lines come
		// before the base class text.
		text = "Trials inspection threshold: " + mTrialsInspectionThreshold;
		text += "\n" + "Failures Trigger In Threshold: " + mFailuresTriggerInThreshold;
		text += "\n" + "Num of Threshold Zeroing Allowed: " + mMaxThZeroingAllowed;
		text += "\n" + "Size: " + mSize;
		text += "\n" + "Contrast: " + mContrast;
		text += "\n" + "StandAlone: " + mStandAlone;
		text += "\n" + super.toString();
		
		return text;
		
	}
	
	
	
	

}
