/*
 * Runs a session by pulling blocks from the subclass's getNextBlockImpl, stamping each with its
 * issue time, and keeping it as the current block in issue order. When the subclass returns null,
 * calculateSummary totals the blocks' points and averages their difficulty into a star rating. It
 * also grants a frequency bonus if the previous stored session is recent enough, and writes all of
 * this into one summary object. Callers keep calling getNextBlock until it returns null and then
 * read getSummary; before that, the summary holds default zeros.
 */
package com.gartenex.android.core.engine.session;

import android.graphics.Point;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockState;
import com.gartenex.android.core.engine.utils.PsyEngineUtils;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.util.BusinessUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractPsyEngineSession implements IPsyEngineSession
{
	/**
	 * A session counts as frequent when its first block was issued at most this many days after
	 * the last stored session.
	 */
	private static final int FREQUENCY_BONUS_DAYS_THRESHOLD = 2;
	private static final float FREQUENCY_BONUS_PRECENTAGE_FROM_TOTAL_POINTS = 0.1f; // 10%
	
	/**
	 * Issued blocks in issue order; getAllIssuedBlocks hands out this same list, not a copy.
	 */
	private List<IPsyEngineBlock> mBlocks;
	private IPsyEngineBlock mCurrentBlock;
	private PsyData mPsyData;
	private Point mCenterPoint;
	private PsyEngineUtils mPsyEngineUtils;
	private BusinessUtils mBusinessUtils;
	
	/**
	 * Filled only once getNextBlockImpl returns null; getSummary returns this same instance
	 * throughout.
	 */
	private PsyEngineSessionSummary mSummary;

	private GOLogger mLogger;

	
	public AbstractPsyEngineSession(Point center, PsyData psyData)
	{
		mSummary = new PsyEngineSessionSummary();
		mBlocks = new ArrayList<IPsyEngineBlock>();
		mPsyEngineUtils = new PsyEngineUtils();
		mBusinessUtils = new BusinessUtils();
		mLogger = new GOLogger();
		mCenterPoint = center;
		mPsyData = psyData;
	}

	// -------------------------------------------------------------------------
	// interface implementation

	@Override
	public IPsyEngineBlock getNextBlock()
	{
		// A null from the subclass is the end-of-session signal; each such call recomputes the
		// summary from all blocks issued so far.
		IPsyEngineBlock newBlock = getNextBlockImpl();
		if(newBlock == null)
		{
			// the session is completed, we have to calculate the score
			calculateSummary();
			return null;
		}
		// The issue date is stamped before the block is stored, so block 0's date is the one the
		// frequency bonus later compares against.
		addBlockInfo(newBlock);
		addBlock(newBlock);
		return newBlock;
	}
	
	@Override
	public List<IPsyEngineBlock> getAllIssuedBlocks()
	{
		return mBlocks;
	}
	
	@Override
	public PsyData getPsyData()
	{
		return mPsyData;
	}
	
	@Override
	public PsyEngineSessionSummary getSummary()
	{
		return mSummary;
	}
	
	// -------------------------------------------------------------------------
	
	protected abstract IPsyEngineBlock getNextBlockImpl();
	
	/**
	 * Linear scan over issued blocks; returns the first whose original number matches, or null
	 * when none does.
	 */
	protected IPsyEngineBlock findBlockByOriginalNumber(int num)
	{
		for(IPsyEngineBlock engineBlock : mBlocks)
		{
			if(engineBlock.getInfo().getOriginalNumber() == num)
			{
				return engineBlock;
			}
		}
		return null;
	}
	
	
	protected void addBlock(IPsyEngineBlock block)
	{
		mBlocks.add(block);
		mCurrentBlock = block;
	}
	
	protected IPsyEngineBlock getBlock(int index)
	{
		return mBlocks.get(index);
	}
	
	protected int getNumBlocks()
	{
		return mBlocks.size();
	}
	
	protected IPsyEngineBlock getCurrentBlock()
	{
		return mCurrentBlock;
	}
	
	protected Point getCenterPoint()
	{
		return mCenterPoint;
	}

	protected void addBlockInfo(IPsyEngineBlock block)
	{
		Date issueDate = new Date();
		block.getInfo().setIssueDate(issueDate);
	}

	// -------------------------------------------------------------------------
	
	private void calculateSummary()
	{
		int points = 0;
		float difficultiesSum = 0;
		for(IPsyEngineBlock block : mBlocks)
		{
			PsyEngineBlockState blockState = block.getState();
			points += blockState.getCurrentBlockPoints();
			difficultiesSum += blockState.getDifficultiesAverage();
		}
		mSummary.setPoints(points);
		
		// calculate and set the difficulties and star rating
		float difficultiesAvg = difficultiesSum / mBlocks.size();
		mSummary.setDifficultiesAverage(difficultiesAvg);
		int stars = mPsyEngineUtils.convertDifficultiesAverageToStars(difficultiesAvg);
		mSummary.setStars(stars);
		
		// check frequency bonus
		int frequencyBonus = calculateFrequencyBonus(points);
		mSummary.setFrequencyBonus(frequencyBonus);
	}

	private int calculateFrequencyBonus(int points)
	{
		// The first issued block's issue date stands for when this session started.
		IPsyEngineBlock curBlock = mBlocks.get(0);
		if(curBlock == null) // sanity check, shouldn't happen normally
			return 0;
		
		// check the last session on server date
		List<PsySession> prevSessions = mPsyData.getSessionsHistory().getSessionByNum();
		int size = prevSessions.size();
		if(size == 0) // sanity check, shouldn't happen normally
			return 0;
		
		// get the last previous session
		PsySession prevSesison = prevSessions.get(size-1);
		Date prevDate = prevSesison.getDateFormatted();
		Date curDate = curBlock.getInfo().getIssueDate();
		int diff = mBusinessUtils.diffInDays(prevDate, curDate);
		if(diff <= FREQUENCY_BONUS_DAYS_THRESHOLD)
		{
			// Ten percent of the points, truncated: with 157 points and the previous session 2
			// days earlier, the bonus is (int)15.7 = 15; at 3 days it is 0.
			return (int)(FREQUENCY_BONUS_PRECENTAGE_FROM_TOTAL_POINTS * points);
		}
		return 0;
	}
}
