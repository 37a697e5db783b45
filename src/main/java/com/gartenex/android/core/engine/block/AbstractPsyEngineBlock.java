package com.gartenex.android.core.engine.block;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineBoundariesStateEnum;
import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineExitReasonEnum;
import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineTrendEnum;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.engine.utils.PsyEngineUtils;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Staircase block. Each completed correct streak upgrades the level and each wrong answer
 * downgrades it. The block ends on max reversals, max trials, or a confirmed overflow or
 * underflow. Subclasses only build the trial itself in getNextTrialImpl.
 */
public abstract class AbstractPsyEngineBlock implements IPsyEngineBlock {

	private static final int DIFFICULTY_AVG_CONTRIBUTION_OVERFLOW = -10; //Represents the average difficulty of the block in case of overflow
	private static final int DIFFICULTY_AVG_CONTRIBUTION_UNDERFLOW = 10; //Represents the average difficulty of the block in case of underflow

	/*---------------------------------------------------------------------------------------------
	 * Members
	 ---------------------------------------------------------------------------------------------*/
	
	private PsyEngineBlockInfo			mInfo; //Holds block information (input, initial, max target level, etc')
	private PsyEngineBlockUpdater 		mUpdater; //Used to update engine state after every trial depending on the results
	private PsyEngineBlockState			mState; //Information about the current state of the block
	private PsyEngineBlockAnalyzer		mAnalyzer; //Used to analyze current state
	private PsyEngineBlockSemantics		mSemantics; //Calculated semantics about the block (all numbers that can be extracted from the state) after the algorithm completes
	
	/**
	 * Points a correct answer can contribute at each difficulty level. Filled once in
	 * initializeBlockDifficultyPoints; stays empty when the block info has no score block.
	 */
	private SparseIntArray mDifficultyPoints = new SparseIntArray();
	
	/**
	 * Returned as-is by getAllIssuedTrials, so callers see later additions. The last element is
	 * the trial whose answer drives the next update.
	 */
	private List<IPsyEngineTrial> 		mTrials = new ArrayList<IPsyEngineTrial>(); //Trials list
	
	private GOLogger					mLogger = new GOLogger();
	private PsyEngineUtils				mPsyEngineUtils = new PsyEngineUtils();
	
	/*---------------------------------------------------------------------------------------------
	 * Ctor / Dtor 
	 ---------------------------------------------------------------------------------------------*/

	public AbstractPsyEngineBlock(PsyEngineBlockInfo blockInfo) {
		// The updater and analyzer share this one state instance, so the levels and counters the
		// updater writes are exactly what the analyzer checks.
		PsyEngineBlockState blockState = new PsyEngineBlockState();
		PsyEngineBlockUpdater blockUpdater = new PsyEngineBlockUpdater(blockState);
		PsyEngineBlockAnalyzer blockAnalyzer = new PsyEngineBlockAnalyzer(blockState, blockInfo);
		initializeBlock(blockInfo, blockState, blockAnalyzer, blockUpdater);
	}

	/*---------------------------------------------------------------------------------------------
	 * Public Methods - IPsyEngineBlock 
	 ---------------------------------------------------------------------------------------------*/
		
	@Override
	public PsyEngineTrial getNextTrial() {
		// The answer to the previously issued trial is evaluated before anything new is issued. On
		// the first call there is no previous trial, and the block always continues.
		mLogger.d("**Next trial requested** \n" + "INFO:\n" + mInfo.toString());
		mLogger.d("**STATE before update:**\n" + mState.toString());
		
		//Update engine state progress according to last trial result
		boolean shouldContinue = updateProgress();
		
		mLogger.d("**STATE after update:**\n" + mState.toString());
		
		//If block should not continue - return null
		if(!shouldContinue) {
			mLogger.d("Should not continue for another trial, returning null..");
			// Scores are computed only when the block ends. A last trial always exists here,
			// because updateProgress returns false only after evaluating one.
			calculateScores(); 
			return null; 
		} 
		
		//Calling the derived class to provide the concrete implementation of the trial
		mUpdater.increaseCurrentTrials(); 
		// The trial counter was increased just above, so the count already includes this new
		// trial, and addTrialInfo stamps it as the trial's number.
		PsyEngineTrial returnedTrial = getNextTrialImpl();
		addTrialInfo(returnedTrial);
		// Appending makes this the trial evaluated on the next call.
		mTrials.add(returnedTrial);

		mLogger.d("**TRIAL returned:**\n" + returnedTrial.toString());
		return returnedTrial;
	}
	
	@Override
	public PsyEngineBlockInfo getInfo() {
		return mInfo;
	}
	
	@Override
	public PsyEngineBlockState getState() {
		return mState;
	}
	
	@Override
	public PsyEngineBlockSemantics getSemantics() {
		return mSemantics;
	}
	
	@Override
	public List<IPsyEngineTrial> getAllIssuedTrials() {
		return mTrials;
	}

	public void setBlockSemantics(PsyEngineBlockSemantics semantics) {
		mSemantics = semantics;
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Public Methods - Overrides 
	 ---------------------------------------------------------------------------------------------*/
	
	@Override
	public String toString() {
		//Add block information
		String blockStr = "BLOCK INFO:\n" + mInfo.toString();
		
		//Add state information
		blockStr += "\nBLOCK STATE:\n" + mState.toString();
		
		//Add semantics information if available
		if(mSemantics != null) {
			blockStr += "\nBLOCK SEMANTICS:\n" + mSemantics.toString();
		}

		return blockStr;
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Protected Methods
	 ---------------------------------------------------------------------------------------------*/
	
	/**
	 * Gets the last trial in the issued trials list
	 * Returns null is nothing was issued yet
	 */
	protected IPsyEngineTrial getLastTrial() {
		if (mTrials.isEmpty()) {
			return null;
		}

		return mTrials.get(mTrials.size() - 1);
	}
	
	/**
	 * Initializes the psychometric engine block
	 * @param inputInfo Information about the block
	 */
	protected void initializeBlock(PsyEngineBlockInfo inputInfo, PsyEngineBlockState blockState, PsyEngineBlockAnalyzer blockAnalyzer, PsyEngineBlockUpdater blockUpdater) {
		//Initialize state fields
		mInfo = inputInfo;
		mAnalyzer = blockAnalyzer;
		mState = blockState;
		mUpdater = blockUpdater;
		
		//Initialize current target level from initial value
		mState.setCurrentTargetLevel(inputInfo.getInitialFrame());
		
		//Initialize ignore reversals
		//Note we initialize current reversals with (-ignoreReversals)
		//Later, when the first reversal happens, we will increase current reversals (instead of raise the target level)
		mState.setCurrentReversals(inputInfo.getIgnoreReversals() * -1);
		
		// Runs after the fields above are assigned, since it reads mInfo.
		initializeBlockDifficultyPoints(mInfo);
	}
	
	/**
	 * This method is used to add predefined information for the trial (time, sequence number, etc')
	 * @param trial
	 */
	protected void addTrialInfo(PsyEngineTrial trial) {		
		PsyEngineTrialInfo trialInfo = trial.getInfo();
		PsyEngineBlockState currentState = getState();
		PsyEngineBlockInfo info = getInfo();

		// Elapsed realtime counts from boot and is monotonic, so issue times are unaffected by
		// wall-clock changes.
		trialInfo.setIssueTime(SystemClock.elapsedRealtime());
		trialInfo.setNumber(currentState.getCurrentTrials()); //Number is the trial's sequence number in the block
		// The level stored here is what calculateDifficultiesAverage later averages for reversal
		// trials.
		trialInfo.setDifficultyLevel(currentState.getCurrentDifficultyLevel());
		
		int blockNumber = getInfo().getNumber();
		trialInfo.setOriginalBlockNumber(info.getOriginalNumber());
		trialInfo.setBlockNumber(blockNumber);
		
		// Runs after the difficulty level is stored, because the points lookup is keyed by that
		// level.
		addTrialPointsInfo(trial);
	}

	/**
	 * Checks whether the block should continue when the level is staying the same
	 * Returns false (and sets the exit reason) if max trials were reached
	 */
	protected boolean handleRetrial() {
		// Reached when a correct answer has not yet completed the required streak. The level
		// stays, so only the trial limit can end the block here.
		boolean shouldContinue = true;

		//If max trial issues reached, block should exit 
		if(mAnalyzer.isMaxTrialsReached()) {
			shouldContinue = false;
			mState.setExitReason(PsyEngineExitReasonEnum.MAX_TRIALS_REACHED);
		}
		
		return shouldContinue;
	}

	/**
	 * Updates the current state progress depending current trend and results
	 * **This method should be triggered after a correct answer (N correct answers happened in row)!!**
	 */
	protected boolean updateProgressPositive() {
		//If the last answer was correct the target level will be increased
		mUpdater.upgradeLevel();		
		mLogger.d("Upgraded level, target level: " + mState.getCurrentTargetLevel() + " difficulty level: " + mState.getCurrentDifficultyLevel());
		
		//Check current trend
		PsyEngineTrendEnum currentTrend = mState.getCurrentTrend();
		mLogger.d("Current trend: " + currentTrend);
		
		// Continuing upward, or starting from NATURAL, checks for underflow. Turning from NEGATIVE
		// counts a reversal.
		switch(currentTrend){
			case POSITIVE:
			case NATURAL:
				mState.setCurrentTrend(PsyEngineTrendEnum.POSITIVE);
				mLogger.d("Positive trend set");
				
				//Check underflow
				if(mAnalyzer.isUnderflow()) {
					// After the upgrade the level lies past the underflow boundary. Each such
					// success is counted and the level is put back, until the required count ends
					// the block with UNDERFLOW.
					mLogger.d("Underflow detected, current target level: " + mState.getCurrentTargetLevel());
					
					//Set current states (underflow)
					mState.setCurrentBoundariesState(PsyEngineBoundariesStateEnum.UNDERFLOW);
					
					//Increase underflow counter
					mUpdater.increaseCurrentUnderflowSuccesses();
					mLogger.d("Increase current underflow successes, new value: " + mState.getCurrentUnderflowSuccesses());
					
					//If we already exceeded required underflow successes, we can truly assume we have underflow
					if(mAnalyzer.isRequiredIgnoreUnderflowSucessesReached()) {
						//Mark as final underflow state
						mState.setFinalBoundariesState(PsyEngineBoundariesStateEnum.UNDERFLOW);	
						
						mState.setExitReason(PsyEngineExitReasonEnum.UNDERFLOW);
						mLogger.d("Required underflow successes reached, num required: " + mInfo.getRequiredUnderflowSuccesses());
						
						//Underflow detected, block should finish
						return false;
					}
					
					//Underflow successes not reached, we keep going
					mLogger.d("Required ignore undeflow successes not reached, current: " + mState.getCurrentUnderflowSuccesses() + " required: " + mInfo.getRequiredUnderflowSuccesses());
					
					//Protect underflow..
					mUpdater.downgradeLevel();
					mLogger.d("Re-downgraded level, target level: " + mState.getCurrentTargetLevel() + " difficulty level: " + mState.getCurrentDifficultyLevel());
					// The max-trials check below is not reached on this path.
					return true;
				}
			break;
			
			// A completed correct streak after a downward trend is a reversal. The triggering
			// trial is stored with it for the threshold and the difficulty average.
			case NEGATIVE:
				//Increase reversals, might block should finish
				mUpdater.increaseCurrentReversals(getLastTrial());
				mLogger.d("Current reversals increased, now: " + mState.getCurrentReversals());
				
				//Check if reached max reversals
				if(mAnalyzer.isMaxReversalsReached()) {
					mLogger.d("Max reversals reached, max: " + mInfo.getMaxReversals());
					
					//Exceeded reversals, block should finish up
					mState.setExitReason(PsyEngineExitReasonEnum.MAX_REVERSALS_REACHED);
					return false;
				}
				
				mLogger.d("Max reversals not reached, max: " + mInfo.getMaxReversals());
				
				//Reverse trend
				mUpdater.reverseTrend();
				mLogger.d("Trend reversed, new trend: " + mState.getCurrentTrend());
			break;
		}
		
		//Check whether max trials already reached
		if(mAnalyzer.isMaxTrialsReached()) {
			mLogger.d("Max trials reached, current trials: " + mState.getCurrentTrials() + " max trials: " + mInfo.getMaxTrials());
			
			mState.setExitReason(PsyEngineExitReasonEnum.MAX_TRIALS_REACHED);
			return false;
		}
		
		mLogger.d("Max trials not reached, current trials: " + mState.getCurrentTrials() + " max trials: " + mInfo.getMaxTrials());
		return true;
	}

	/**
	 * Updates the current state progress depending current trend and results
	 * **This method should be triggered after a wrong answer!!** 
	 */
	protected boolean updateProgressNegative() {
		// Every wrong answer lowers the level and breaks the correct streak, whatever the trend.
		// Only the trend branch decides about reversals and overflow.
		boolean shouldContinue = true;
		
		//Increase failures
		mUpdater.increaseCurrentFailures();
		
		//Since the last answer was wrong the target level will be decreased
		mUpdater.downgradeLevel();
		mLogger.d("Downgraded level, target level: " + mState.getCurrentTargetLevel() + " difficulty level: " + mState.getCurrentDifficultyLevel());
		
		//Zero current successes (counter for consecutive correct answers)
		mUpdater.ZeroCurrentSuccesses();
		
		//Check current trend
		PsyEngineTrendEnum currentTrend = mState.getCurrentTrend();
		mLogger.d("Current trend: " + currentTrend);
		
		switch(currentTrend){
			// A wrong answer after an upward trend is a reversal.
			case POSITIVE:
				//Increase reversals, might block should finish
				mUpdater.increaseCurrentReversals(getLastTrial());
				mLogger.d("Current reversals increased, now: " + mState.getCurrentReversals());
				
				//Check if reached max reversals
				if(mAnalyzer.isMaxReversalsReached()) {
					mLogger.d("Max reversals reached, max: " + mInfo.getMaxReversals());
					
					//Exceeded reversals, block should finish up
					shouldContinue = false;
					mState.setExitReason(PsyEngineExitReasonEnum.MAX_REVERSALS_REACHED);
				} else {
					mLogger.d("Max reversals not reached, max: " + mInfo.getMaxReversals());
					
					//Reverse trend
					mUpdater.reverseTrend();
					mLogger.d("Trend reversed, new trend: " + mState.getCurrentTrend());
				}
			break;
			
			case NATURAL: //Go to next case
			case NEGATIVE:
				//Set current trend to negative (in case it was NATURAL)
				mState.setCurrentTrend(PsyEngineTrendEnum.NEGATIVE);
				mLogger.d("Negative trend set");
				
				//Check overflow
				if(mAnalyzer.isOverflow()) { 
					// Mirrors underflow. Each wrong answer at the boundary is counted and the
					// downgrade is undone, until the required count ends the block with OVERFLOW.
					mLogger.d("Overflow detected, current target level: " + mState.getCurrentTargetLevel() + " max target level: " + mInfo.getMaxTargetLevel());
					
					//Set current state (overflow)
					mState.setCurrentBoundariesState(PsyEngineBoundariesStateEnum.OVERFLOW);
					
					//Increase overflow fails counter
					mUpdater.increaseCurrentOverflowFails();
					mLogger.d("Increase current fails, new fails: " + mState.getCurrentOverflowFails());
					
					//If we already exceeded required overflow fails, we can truly assume we have overflow
					if(mAnalyzer.isRequiredIgnoreOverflowFailsReached()) {
						mLogger.d("Required ignore fails reached, num required: " + mInfo.getRequiredOverflowFails());
						
						//Overflow in some cases might occur before reaching max trials count
						shouldContinue = false;
						
						//Mark as final overflow state
						mState.setFinalBoundariesState(PsyEngineBoundariesStateEnum.OVERFLOW);	
						
						mState.setExitReason(PsyEngineExitReasonEnum.OVERFLOW);
					} else {
						mLogger.d("Required ignore fails not reached, current: " + mState.getCurrentOverflowFails() + " required: " + mInfo.getRequiredOverflowFails());
						//Overflow not tested completely, we stay on current level && we should promote the difficulty level a bid back (in order to break the loop)
						
						//Protect overflow..
						mUpdater.upgradeLevel();
						mLogger.d("Re-upgraded level, target level: " + mState.getCurrentTargetLevel() + " difficulty level: " + mState.getCurrentDifficultyLevel());
					}
				}
				break;
		}
		
		//Max trials are checked only if the block was not already finished above
		if(shouldContinue) {
			//If block is still running and max trials were reached we should stop cause the user couldn't answer correctly
			if (mAnalyzer.isMaxTrialsReached()) {			
				mLogger.d("Max trials reached, current trials: " + mState.getCurrentTrials() + "max trials: " + mInfo.getMaxTrials());
				shouldContinue = false;
				mState.setExitReason(PsyEngineExitReasonEnum.MAX_TRIALS_REACHED);
			} else {
				mLogger.d("Max trials not reached, current trials: " + mState.getCurrentTrials() + "max trials: " + mInfo.getMaxTrials());
			}
		}

		return shouldContinue;
	}

	/*---------------------------------------------------------------------------------------------
	 * Protected Methods - Hooks
	 ---------------------------------------------------------------------------------------------*/

	/**
	 * Should be overriden in concrete implementation, will generate the next trial 
	 */
	protected abstract PsyEngineTrial getNextTrialImpl();
	
	/*---------------------------------------------------------------------------------------------
	 * Protected Methods - Score Post Processing
	 ---------------------------------------------------------------------------------------------*/
	
	protected PsyEngineBlockAnalyzer getAnalyzer() {
		return mAnalyzer;
	}
	
	protected PsyEngineBlockUpdater getUpdater() {
		return mUpdater;
	}

	/**
	 * Will calculate the threshold, stars as well as other block scores
	 */
	protected void calculateScores() {		
		calcaulateThr();
		
		calculateStars();
	}
	
	/**
	 * A hook for scores post processing calculation
	 * @param regularScore
	 * @return the processed score
	 */
	protected float postProcessScoreCalculation(float regularScore) {
		return regularScore;
	}
	
	/*---------------------------------------------------------------------------------------------
	 * Private Methods
	 ---------------------------------------------------------------------------------------------*/	
	
	/**
	 * Updates the current state progress depending on the last trial result
	 */
	private boolean updateProgress() {
		boolean shouldContinue = true;
		
		IPsyEngineTrial lastTrial = getLastTrial();
		
		//If no trial was issued we can only continue
		if(lastTrial == null) {
			mLogger.d("No last trial, continue to trial creation..");
			return true;
		}

		//Check answer
		boolean isLastAnswerCorrect = mAnalyzer.isLastAnswerCorrect(lastTrial);
		
		// A wrong answer returns before the overflow-fail reset below. So only an unbroken run of
		// wrong answers reaches the required overflow fails.
		if (!isLastAnswerCorrect) {
			//Wrong answer, handle global progress update
			return updateProgressNegative();
		} 
		
		//Zero current overflow fails that may have happened along the way (this is a new overflow window)
		mUpdater.zeroCurrentOverflowFails();
		
		//Correct answer
		//Increase number of successes to accumulate required correct answers
		mUpdater.increaseCurrentSuccesses();
		// Points accrue for every correct trial, whether or not it completes a streak.
		mUpdater.accumulateTrialPoints(lastTrial);
		
		//Check if we reached required correct answers to trigger level advancement
		if (mAnalyzer.isRequiredCorrectAnswersReached()) {
			//Zero current successes to start a new window of answers
			mUpdater.ZeroCurrentSuccesses();
			
			//Required correct answer count reached, upper level is triggered
			shouldContinue = updateProgressPositive();
		}
		else {	
			//Required correct answer count not reached, level is staying the same
			//Handle retrial
			shouldContinue = handleRetrial();
		}

		return shouldContinue;
	}
	
	private void addTrialPointsInfo(IPsyEngineTrial trial) {
		PsyEngineTrialInfo info = trial.getInfo();
		PsyEngineBlockState state = getState();
		
		int possibleContribution = getDifficultyPointsContribution(info.getDifficultyLevel());
		info.setPointsPossibleContribution(possibleContribution);

		info.setCurrentBlockPoints(state.getCurrentBlockPoints());
	}
	
	/**
	 * Calculates the block threshold score
	 */
	private void calcaulateThr() {
		//Calculate how many reversals were accumulated so far
		float accumulatedReversals = mState.getCurrentReversals();
		//Get maximum number of issued reversals
		float maxReversals = mInfo.getMaxReversals();
		//Initialize score
		float thrScore = 0.0f;
		//Calculate last trial weight
		//C = (N - Q) / N
		//C = weight of last trial contribution
		//N = max number of reversals
		//Q = number of reversals so far
		float lastTrialWeight = (maxReversals - Math.max(0, accumulatedReversals)) / maxReversals;
		//Initialize reversal trial weight
		float reversalTrialWeight = 1.0f / maxReversals;
		
		//Get all reversal trials
		List<PsyEngineReversalTrialDescriptor> reversalTrialsDescriptors = mState.getReversalTrials();
		// Example: with N = 8 and Q = 6, each counted reversal weighs 1/8 = 0.125 and the last
		// trial weighs (8 - 6) / 8 = 0.25. While Q is still negative from the ignore offset, it is
		// clamped to 0 and the last trial weighs 1.
		PsyEngineReversalTrialDescriptor reversalTrialDescriptor;
		//Get last trial (for weighted score)
		IPsyEngineTrial lastTrial = getLastTrial();
		
		//Calculate score
		//Formula:
		//THR = Weight(i) * Score(i) + ... Weight(n) * Score(n) + Weight(last) * Score(last)
		//Weight(i) is constant for each value (1/N)
	
		for(Iterator<PsyEngineReversalTrialDescriptor> it = reversalTrialsDescriptors.iterator(); it.hasNext();) {
			reversalTrialDescriptor = it.next();
			
			//Accumulate score if this is not an ignored score .. 
			if(reversalTrialDescriptor.isIgnored()) {	
				//This is an ignored score, skipping is required
				continue;
			}

			//Get threshold contribution from trial
			float thrContribution = reversalTrialDescriptor.getTrial().getInfo().getThrContribution();
			//THR here is rather a direct accumulation of each trial power
			thrScore += thrContribution * reversalTrialWeight;
		}
		
		//Accumulate last trial score
		float thrContribution = lastTrial.getInfo().getThrContribution();
		// When Q has reached N, this term adds nothing.
		thrScore += thrContribution * lastTrialWeight;
		
		//Run score calculation post processing
		thrScore = postProcessScoreCalculation(thrScore);
		
		//Result
		mState.setThr(thrScore);
	}
	
	/**
	 * Calculates block stars and average difficulty level
	 */
	private void calculateStars() {
		//Check if in under/over flow
		PsyEngineBoundariesStateEnum finalBoundariesState = mState.getFinalBoundariesState();
		
		// A confirmed boundary overrides the reversal average: overflow gives 1 star and an
		// average of -10, underflow gives 3 stars and 10. Only the final boundary state is read,
		// not the current one.
		switch(finalBoundariesState) {
		case OVERFLOW:
			mState.setDifficultiesAverage(DIFFICULTY_AVG_CONTRIBUTION_OVERFLOW);
			mState.setStars(1);
			break;
			
		case UNDERFLOW:
			mState.setDifficultiesAverage(DIFFICULTY_AVG_CONTRIBUTION_UNDERFLOW);
			mState.setStars(3);
			break;
			
		default:
			float difficultiesAverage = calculateDifficultiesAverage();
			mState.setDifficultiesAverage(difficultiesAverage);
			
			int stars = mPsyEngineUtils.convertDifficultiesAverageToStars(difficultiesAverage);
			mState.setStars(stars);
			break;
		}
	}

	/**
	 * Calculates block average difficulty level
	 */
	private float calculateDifficultiesAverage() {
		List<PsyEngineReversalTrialDescriptor> reversalDescriptors = mState.getReversalTrials();
		
		//Get reversal trials size to calculate average difficulty
		int sum = 0;
		// Unlike the threshold, ignored reversal descriptors are included here. Example: reversal
		// difficulties 3, 4 and 5 average to 12 / 3 = 4.0.
		int count = reversalDescriptors.size();
		float difficultiesAverage;
		
		//No reversals happened
		if (count == 0) {
			return 0.0f;
		}
		
		for (PsyEngineReversalTrialDescriptor reversalDescriptor : reversalDescriptors) {
			sum += reversalDescriptor.getTrial().getInfo().getDifficultyLevel();
		}
		
		difficultiesAverage = (float)sum / count;
		return difficultiesAverage;
	}
	
	private void initializeBlockDifficultyPoints(PsyEngineBlockInfo info) {
		PsyScoreBlock scoreBlock = info.getScoreBlock();
		if (scoreBlock == null)
			return;
		// The cast applies to the product before the integer division, so both steps truncate.
		// Example: 1000 total points at 0.5 used over 20 correct clicks gives 500 / 20 = 25 per
		// click; a factor of 1.5 then gives 37. Zero correct clicks throws ArithmeticException.
		int pointsPerClick = (int)(scoreBlock.getTotalPoints() * info.getTotalPointsPercentageUsed()) / scoreBlock.getCorrectClicks();
		
		SparseArray<Float> difficultyFactors = scoreBlock.getDifficultyFactors();
		for (int i = 0; i < difficultyFactors.size(); i++) {
			int difficultyLevel = difficultyFactors.keyAt(i);
			int pointsForDifficultyLevel = (int)(difficultyFactors.get(difficultyLevel).floatValue() * pointsPerClick);
			mDifficultyPoints.put(difficultyLevel, pointsForDifficultyLevel);
		}
	}
	
	private int getDifficultyPointsContribution(int difficultyLevel) {
		Integer pointsPossibleContribution = mDifficultyPoints.get(difficultyLevel);
		if (pointsPossibleContribution != null) {			
			return pointsPossibleContribution.intValue();
		}
		
		return getLastTrial().getInfo().getPointsPossibleContribution();
	}
}
