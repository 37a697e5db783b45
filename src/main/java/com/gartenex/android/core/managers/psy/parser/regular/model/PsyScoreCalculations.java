/*
 * Keeps the score blocks in a list, in the order callers add them through the list that
 * getScoreBlocks returns. toString prefixes each block's dump with SCORE BLOCK and returns an
 * empty string when there are none.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import java.util.ArrayList;
import java.util.List;

public class PsyScoreCalculations 
{
	private List<PsyScoreBlock> mScoreBlocks;
	
	public PsyScoreCalculations()
	{
		mScoreBlocks = new ArrayList<PsyScoreBlock>();
	}
	
	public List<PsyScoreBlock> getScoreBlocks()
	{
		return mScoreBlocks;
	}
	
	@Override
	public String toString()
	{
		String scoreCalculations = "";
		
		for(PsyScoreBlock scoreBlock :  mScoreBlocks)
		{		
			scoreCalculations += "SCORE BLOCK:\n";
			scoreCalculations += scoreBlock.toString();
		}
		
		return scoreCalculations;
	}
}
