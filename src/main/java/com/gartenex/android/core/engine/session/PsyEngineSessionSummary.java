/*
 * Plain holder for a finished session's results: total points, star rating, average difficulty and
 * frequency bonus, with no logic of its own.
 */
package com.gartenex.android.core.engine.session;

public class PsyEngineSessionSummary
{
	private int mPoints;
	private int mStars;
	/**
	 * Kept apart from mPoints; the session sets it as a tenth of the points without adding it to
	 * them.
	 */
	private int mFrequencyBonus;
	private float mDifficultiesAverage;

	// -------------------------------------------------------------------------

	public int getPoints()
	{
		return mPoints;
	}

	public void setPoints(int points)
	{
		this.mPoints = points;
	}

	public int getFrequencyBonus()
	{
		return mFrequencyBonus;
	}

	public void setFrequencyBonus(int frequencyBonus)
	{
		this.mFrequencyBonus = frequencyBonus;
	}

	public int getStars()
	{
		return mStars;
	}

	public void setStars(int stars)
	{
		this.mStars = stars;
	}

	public float getDifficultiesAverage()
	{
		return mDifficultiesAverage;
	}

	public void setDifficultiesAverage(float difficultiesAverage)
	{
		this.mDifficultiesAverage = difficultiesAverage;
	}

	
}
