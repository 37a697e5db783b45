package com.gartenex.android.core.service.model;

import java.io.Serializable;

/**
 * Without a serialVersionUID, adding, removing or retyping a field changes the computed version,
 * so previously serialized instances stop loading.
 */
public class SessionLevel implements Serializable
{
	private boolean	mIsActive;

	private int mLevelNumber;
	private int mProgress;
	private boolean	mVisible;
	private int mScore;
	private int mBonusScore;
	private int mStars;
	/**
	 * -1 marks a target score that was never set.
	 */
	private int mTargetScore = -1;
	/**
	 * -1 means there is no previous session, so callers must check for it before treating the
	 * value as days.
	 */
	private int mDaysSinceLastSession = -1;

	public boolean isActive()
	{
		return mIsActive;
	}

	public void setIsActive(boolean active)
	{
		mIsActive = active;
	}

	public int getLevelNumber()
	{
		return mLevelNumber;
	}

	public void setLevelNumber(int levelNumber)
	{
		mLevelNumber = levelNumber;
	}

	public int getProgress()
	{
		return mProgress;
	}

	public void setProgress(int progress)
	{
		mProgress = progress;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	public void setVisible(boolean visible)
	{
		mVisible = visible;
	}

	public int getScore()
	{
		return mScore;
	}

	public void setScore(int score)
	{
		mScore = score;
	}

	public int getBonusScore()
	{
		return mBonusScore;
	}

	public void setBonusScore(int bonusScore)
	{
		mBonusScore = bonusScore;
	}

	public int getStars()
	{
		return mStars;
	}

	public void setStars(int stars)
	{
		mStars = stars;
	}
	
	public int getTargetScore()
	{
		return mTargetScore;
	}
	
	/**
	 * Sets target score for level.
	 * If this param is not set, default value of '-1' will be set.
	 * 
	 * @param targetScore Target score for level to set.
	 */
	public void setTargetScore(int targetScore)
	{
		mTargetScore = targetScore;
	}
	
	/**
	 * Gets number of days since last session.
	 * 
	 * @return Returns number of days since last session or -1 if there is no
	 * session at all.
	 */
	public int getDaysSinceLastSession()
	{
		return mDaysSinceLastSession;
	}
	
	/**
	 * Sets number of days since last session.
	 * 
	 * @param daysSinceLastSession Number of days since last session to set.
	 */
	public void setDaysSinceLastSession(int daysSinceLastSession)
	{
		mDaysSinceLastSession = daysSinceLastSession;
	}

}
