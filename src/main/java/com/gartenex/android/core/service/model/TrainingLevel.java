/*
 * Serializable, mutable holder for one training level's display state: its number, title,
 * description, scores, progress values and status flags. There is no logic here, and each setter
 * stores its argument unchecked. Each field starts at Java's defaults (0, false or null) until it
 * is set.
 */
package com.gartenex.android.core.service.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * changing a field changes that id for stored or sent instances.
 */
public class TrainingLevel implements Serializable
{
	
	private int mLevelNumber;
	private String mTitle;
	private String mDescription;
	/**
	 * Overall and per-level values are kept in separate fields, and nothing in this class computes
	 * one from the other, so callers must set each.
	 */
	private int mOverallProgress;
	private int mCurrentScore;
	private int mOverallScore;
	private int mProgress;
	private boolean mLocked;
	private boolean mCanStart;
	private boolean mBlocked;
	private boolean isCurrentActive;
	private boolean mJustComplete;

	
	public int getProgress() 
	{
		return mProgress;
	}
	public void setProgress(int progress) 
	{
		mProgress = progress;
	}
	public boolean isLocked() 
	{
		return mLocked;
	}
	public void setLocked(boolean locked) 
	{
		mLocked = locked;
	}
	public boolean isCanStart() 
	{
		return mCanStart;
	}
	public void setCanStart(boolean canStart) 
	{
		mCanStart = canStart;
	}
	public String getTitle() 
	{
		return mTitle;
	}
	public void setTitle(String title) 
	{
		mTitle = title;
	}
	public String getDescription() 
	{
		return mDescription;
	}
	public void setDescription(String description) 
	{
		mDescription = description;
	}
	public int getCurrentScore() 
	{
		return mCurrentScore;
	}
	public void setCurrentScore(int currentScore) 
	{
		mCurrentScore = currentScore;
	}
	
	public int getOverallScore() 
	{
		return mOverallScore;
	}
	public void setOverallScore(int overallScore) 
	{
		mOverallScore = overallScore;
	}
	public int getLevelNumber() 
	{
		return mLevelNumber;
	}
	public void setLevelNumber(int levelNumber)
	{
	    mLevelNumber = levelNumber;
	}
	public int getOverallProgress() 
	{
		return mOverallProgress;
	}
	public void setOverallProgress(int overallProgress) 
	{
		mOverallProgress = overallProgress;
	}
	
	public boolean isBlocked() 
	{
		return mBlocked;
	}
	public void setBlocked(boolean blocked) 
	{
		mBlocked = blocked;
	}
	public boolean isCurrentActive() 
	{
		return isCurrentActive;
	}
	public void setCurrentActive(boolean isCurrentActive) 
	{
		// The parameter shadows the field of the same name, so "this." is required for the
		// assignment to reach the field.
		this.isCurrentActive = isCurrentActive;
	}
	public boolean isJustComplete() {
		return mJustComplete;
	}
	public void setJustComplete(boolean mJustComplete) {
		// The parameter shares the field's name, so "this." is what makes the field receive the
		// value.
		this.mJustComplete = mJustComplete;
	}

}
