/*
 * Holds session-wide integer settings and the ordered list of a session's blocks. Every integer
 * starts at 0 and is set only through its setter, which stores the value as given. Callers add
 * blocks through the list returned by getBlocks, and toString prints the settings followed by each
 * block's dump.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import java.util.ArrayList;
import java.util.List;

public class PsySessionParams
{
	private int mCrossKey;
	private int mCircleKey;
	private int mFixdu1st;
	private int mPreisi;
	private int mRandisi;
	private int mNumIFC;
	private int mStairrev;
	private int mStairskip;
	private int mStairovflows;
	private int mMax_trials;
	private int mTimeBeforeTrial;
	private int mTimeBefore1stTrial;
	
	/**
	 * List order is the block order toString uses. A block's position here need not match its own
	 * number field.
	 */
	private List<PsyBlock> mBlocks;
	 
	public PsySessionParams()
	{
		mBlocks = new ArrayList<PsyBlock>();
	}
	
	public List<PsyBlock> getBlocks()
	{
		return mBlocks;
	}
	
	public void setCrossKey(int crossKey) 
	{
		this.mCrossKey = crossKey;
	}

	public int getCrossKey()
	{
		return mCrossKey;
	}
	
	public void setCircleKey(int circleKey) 
	{
		this.mCircleKey = circleKey;
	}

	public int getCircleKey() 
	{
		return mCircleKey;
	}
	
	public void setFixdu1st(int fixdu1st)
	{
		mFixdu1st = fixdu1st;
	}
	
	public int getFixdu1st()
	{
		return mFixdu1st;
	}
	
	public void setPreisi(int preisi)
	{
		mPreisi = preisi;
	}
	
	public int getPreisi()
	{
		return mPreisi;
	}
	
	public void setRandisi(int randisi)
	{
		mRandisi = randisi;
	}
	
	public int getRandisi()
	{
		return mRandisi;
	}
	
	public void setNumIFC(int NumIFC)
	{
		mNumIFC = NumIFC;
	}
	
	public int getNumIFC()
	{
		return mNumIFC;
	}
	
	public void setStairrev(int stairrev)
	{
		mStairrev = stairrev;
	}
	
	public int getStairrev()
	{
		return mStairrev;
	}
	
	public void setStairskip(int stairskip)
	{
		mStairskip = stairskip;
	}
	
	public int getStairskip()
	{
		return mStairskip;
	}
	
	public void setStairovflows(int stairovflows)
	{
		mStairovflows = stairovflows;
	}
	
	public int getStairovflows()
	{
		return mStairovflows;
	}
	
	public void setMax_trials(int maxTrials)
	{
		mMax_trials = maxTrials;
	}
	
	public int getMax_trials()
	{
		return mMax_trials;
	}
	
	public int getTimeBeforeTrial() {
		return mTimeBeforeTrial;
	}

	public void setTimeBeforeTrial(int timeBeforeTrial) {
		mTimeBeforeTrial = timeBeforeTrial;
	}

	public int getTimeBefore1stTrial() {
		return mTimeBefore1stTrial;
	}

	public void setTimeBefore1stTrial(int timeBefore1stTrial) {
		mTimeBefore1stTrial = timeBefore1stTrial;
	}

	/**
	 * Settings print one per line in a fixed order, with no leading newline on the first. Each
	 * block is then headed by its list index, not its number: if the first entry has number 3, it
	 * prints BLOCK 0: followed by Number: 3. PsyBlock's dump has no trailing newline, so each
	 * heading's leading newline puts it on its own line.
	 */
	@Override
	public String toString()
	{
		PsyBlock psyBlock;
		String sessionParams = "";
		sessionParams += "crossKey: " + mCrossKey;
		sessionParams += "\ncircleKey: " + mCircleKey;
		sessionParams += "\nfixdu1st: " + mFixdu1st;
		sessionParams += "\npreisi: " + mPreisi;
		sessionParams += "\nrandisi: " + mRandisi;
		sessionParams += "\nnumIFC: " + mNumIFC;
		sessionParams += "\nstairrev: " + mStairrev;
		sessionParams += "\nstairskip: " + mStairskip;
		sessionParams += "\nstairovflows: " + mStairovflows;
		sessionParams += "\nmax_trials: " + mMax_trials;
		sessionParams += "\nTime_before_trial: " + mTimeBeforeTrial;
		sessionParams += "\nTime_before_1_st_trial: " + mTimeBefore1stTrial;
		
		for(int i=0;i < mBlocks.size();i++)
		{
			psyBlock = mBlocks.get(i);
			
			sessionParams += "\nBLOCK " + i + ":";
			sessionParams += "\n" + psyBlock.toString();
		}
		
		return sessionParams;
	}
}
