/*
 * Holds the score data for one block: its number, original number, correct clicks, total points
 * and a table of difficulty factors keyed by int difficulty. The factor table is created in the
 * constructor and filled by callers through getDifficultyFactors, which returns the table itself
 * rather than a copy.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import android.util.SparseArray;

public class PsyScoreBlock 
{
	private int mNum;
	private int mOriginalNumber;
	private int mCorrectClicks;
	private int mTotalPoints;
	
	private SparseArray<Float> mDifficultyFactors;
	
	public PsyScoreBlock()
	{
		mDifficultyFactors = new SparseArray<Float>();
	}
	
	public SparseArray<Float> getDifficultyFactors()
	{
		return mDifficultyFactors;
	}
	
	public int getNum()
	{
		return mNum;
	}

	public void setNum(int num)
	{
		mNum = num;
	}

	public int getOriginalNumber()
	{
		return mOriginalNumber;
	}

	public void setOriginalNumber(int originalNumber)
	{
		mOriginalNumber = originalNumber;
	}

	public int getCorrectClicks()
	{
		return mCorrectClicks;
	}

	public void setCorrectClicks(int correctClicks)
	{
		mCorrectClicks = correctClicks;
	}

	public int getTotalPoints()
	{
		return mTotalPoints;
	}

	public void setTotalPoints(int totalPoints)
	{
		mTotalPoints = totalPoints;
	}
	
	/**
	 * The dump ends with a newline after the factors heading and after each factor, so
	 * PsyScoreCalculations can append the next block straight after it. Factors print in ascending
	 * difficulty, e.g. <Difficulty:2,Factor:1.5>.
	 */
	@Override
	public String toString()
	{
		String scoreBlock = "";
		
		scoreBlock += "Num: " + mNum;
		scoreBlock += "\nOriginal Number: " + mOriginalNumber;
		scoreBlock += "\nCorrect Clicks: " + mCorrectClicks;
		scoreBlock += "\nTotal Points: " + mTotalPoints;
		scoreBlock += "\nDIFFCULTIY FACTORS:\n";
		
		for(int i=0;i < mDifficultyFactors.size();i++)
		{
			int difficulty = mDifficultyFactors.keyAt(i);
			float factor = mDifficultyFactors.get(difficulty);
			
			scoreBlock +=  "<Difficulty:" + difficulty + "," + "Factor:" + factor + ">" + "\n";
		}
		
		return scoreBlock;
	}
}
