/*
 * Chooses the next block for a vision-test session based on its type. ETEST sessions start at an
 * age-selected entry point and move through a transition table, limited by a transition count.
 * Rules attached to tests can repeat a block when it ends by overflow. RT and CS sessions each
 * issue one block and then return null, which ends the session. The constructor must finish
 * initializeSession before any block is requested, because every path reads the fields it sets;
 * mCurrentTransitions is the only counter that changes during the session.
 */
package com.gartenex.android.core.engine.session.visiontest;

import android.graphics.Point;
import android.util.SparseArray;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockState;
import com.gartenex.android.core.engine.block.size.PsyEngineSizeBlock;
import com.gartenex.android.core.engine.session.AbstractPsyEngineSession;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingContrastBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRules;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTransition;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTransitions;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.util.BusinessUtils;

import java.security.InvalidParameterException;
import java.util.List;

public class PsyEngineVisionTestSession extends AbstractPsyEngineSession {

	/**
	 * A transition whose IF value is -1 skips the check on the previous block, and only its score
	 * threshold applies.
	 */
	private static final int TRANSITION_IF_ALLOW_ALL = -1;
	/**
	 * Counts transitions taken so far. It is compared with mMaxTransitions by equality, so with a
	 * max of 3 the fourth lookup returns null.
	 */
	private int mCurrentTransitions;
	private int mMaxTransitions;
	private int mTransitionsEntryPoint;
	private PsyVisionTest mPsyVisionTest;
	private PsyRules mPsyRules;
	// TransitionsBlock Assistance objects
	private PsyETestData mPsyETestData;
	/**
	 * Keyed by a block's original number; each list is scanned in order, and the first transition
	 * that passes shouldTransition wins.
	 */
	private SparseArray<List<PsyTransition>> mPsyDestinations;
	private PsyEngineVisionTestBlocksFactory mBlocksFactory;
	private PsyChangingContrastBlock mPsyChangingContrastBlock;
	private PsyVisionTest.PsyVTTypeEnum mPsyVTType;
	private GOLogger mLogger = new GOLogger();
	private BusinessUtils mBusinessUtils = new BusinessUtils();

	/**
	 * The super call runs first, so getCenterPoint() is ready when initializeSession builds the
	 * blocks factory.
	 */
	public PsyEngineVisionTestSession(Point centerPoint, PsyData psyData,
			int userAge) {
		super(centerPoint, psyData);
		initializeSession(psyData.getVisionTest(), userAge);
	}

	/**
	 * Returning null means the session should end; a VT type not covered by the switch also leaves
	 * nextBlock null.
	 */
	@Override
	protected IPsyEngineBlock getNextBlockImpl() {
		mLogger.d("\n**Next block requested, VTTYPE: " + mPsyVTType + " **\n");
		IPsyEngineBlock nextBlock = null;
		IPsyEngineBlock previousBlock = getCurrentBlock();

		switch (mPsyVTType) {
		case ETEST:
			nextBlock = getNextBlockImpETest(previousBlock);
			break;
		case RT:
			nextBlock = getNextBlockImpRT(previousBlock);
			break;
		case CS:
			nextBlock = getNextBlockImpCS(previousBlock);
			break;
		}

		if (nextBlock != null) {
			mLogger.d("**SESSION BLOCK returned:**\n" + nextBlock.toString());
			return nextBlock;
		} else {
			mLogger.d("Should not continue for another block, ending session");
		}
		return null;
	}

	/**
	 * The first request shows the first contrast test, looked up by its test number rather than
	 * its original number. Any later request ends the session.
	 */
	private IPsyEngineBlock getNextBlockImpCS(IPsyEngineBlock currentBlock) {
		int nextBlockNum;
		if (currentBlock == null) { // First time
			nextBlockNum = findNextBlockNumberToCS();
			mLogger.d("Generating first CS block: " + nextBlockNum);
			return generateBlockFromNumber(nextBlockNum);
		}
		mLogger.d("Previous block identified, ending session.");
		return null;
	}

	/**
	 * Issues one response-time block on the first request; the flag for a first-time run comes
	 * from the vision-test data.
	 */
	private IPsyEngineBlock getNextBlockImpRT(IPsyEngineBlock currentBlock) {
		IPsyEngineBlock nextBlock = null;
		if (currentBlock == null) { // First time
			mLogger.d("First block, generating block RT");
			nextBlock = generateResponseTimeBlock(mPsyVisionTest.isRTFirstTime());
		} else {
			mLogger.d("Previous block identified, ending session.");
		}
		return nextBlock;
	}

	/**
	 * After the entry block, a next block is computed only when the current block is a size block;
	 * any other block type ends the session.
	 */
	private IPsyEngineBlock getNextBlockImpETest(IPsyEngineBlock currentBlock) {
		IPsyEngineBlock nextBlock = null;
			if (currentBlock == null) { // First time
				mLogger.d("First block, generating entry point block: " + mTransitionsEntryPoint);
				nextBlock = generateBlockFromOriginalNumber(mTransitionsEntryPoint, false);
			} else if (currentBlock instanceof PsyEngineSizeBlock) {
				nextBlock = generateNextBlockRulesEnforced(currentBlock);
			}
		return nextBlock;
	}
	
	/**
	 * Without a rule, or when the rule's condition fails, the transition table decides. Otherwise
	 * the rule either repeats the block or, once its iteration limit is reached, terminates the
	 * session or falls back to the transitions.
	 */
	private IPsyEngineBlock generateNextBlockRulesEnforced (IPsyEngineBlock currentBlock) {
		IPsyEngineBlock nextBlock = null;
		PsyRule rule = fetchBlockRule(currentBlock);
		if (rule == null) { // Block has no assigned rule
			nextBlock = generateBlockFromOriginalNumber(findNextBlockOriginalNumFromTransitions(currentBlock), false);
		} else if (!shouldApplyRule(currentBlock, rule)) {
			nextBlock = generateBlockFromOriginalNumber(findNextBlockOriginalNumFromTransitions(currentBlock), false);
		} else {
			// Records on the finished block that its rule fired, before deciding whether the limit
			// was hit.
			currentBlock.getInfo().setRuleActivated(true);
			currentBlock.getInfo().setRule(rule); 
			if (isRuleMaxIterationsReached(rule, currentBlock)) {
				if (rule.isTerminateOnComplete()) {
					// No more blocks for you
				} else {
					nextBlock = generateBlockFromOriginalNumber(findNextBlockOriginalNumFromTransitions(currentBlock), false);
				}
			} else {
				// The three-argument overload flags the new block as created by the rule, which
				// isRuleMaxIterationsReached counts later.
				Integer originalNum = findNextBlockOriginalNumFromRule(currentBlock, rule);
				nextBlock = generateBlockFromOriginalNumber(originalNum, false, true);
			}
		}
		return nextBlock;
	}
	
	/**
	 * Only REPEAT is supported, so it returns the current block's own original number; any other
	 * rule type throws.
	 */
	private Integer findNextBlockOriginalNumFromRule(IPsyEngineBlock currentBlock, PsyRule rule) {
		switch (rule.getRuleType()) {
		case REPEAT:
			return currentBlock.getInfo().getOriginalNumber();
		}
		throw new InvalidParameterException("Rule type not handled!");
	}
	
	/**
	 * Looks at the last maxIterations issued blocks and returns true only if every one has the
	 * current block's original number and was created by a rule. Example: maxIterations 2 and
	 * issued originals [4, 7, 7(rule), 7(rule)] gives true; [7, 7(rule)] gives false because the
	 * first 7 was not rule-created.
	 */
	private boolean isRuleMaxIterationsReached (PsyRule rule, IPsyEngineBlock currentBlock) {
		List<IPsyEngineBlock> allBlocks = getAllIssuedBlocks();
		int size = allBlocks.size();
		int ruleSize = rule.getMaxIterations();
		int compareSize = 0;
		// Too few blocks have been issued to hold a full run, so the limit cannot have been
		// reached.
		if (size < ruleSize) {
			return false;
		}
		for (int i = 1; i <= ruleSize; i++) {
			IPsyEngineBlock block = allBlocks.get(size-i);
			if (block.getInfo().getOriginalNumber() == currentBlock.getInfo().getOriginalNumber()
					&& block.getInfo().isCreatedByRule()) {
				compareSize++;
			}
		}
		return compareSize == ruleSize ? true : false;
		
	}
	
	/**
	 * Only the OVERFLOW condition is supported; it holds when the block's exit reason was
	 * OVERFLOW. Any other condition type throws.
	 */
	private boolean shouldApplyRule (IPsyEngineBlock currentBlock, PsyRule rule) {
		switch (rule.getIfType()) {
		case OVERFLOW:
			return currentBlock.getState().getExitReason() == PsyEngineBlockState.PsyEngineExitReasonEnum.OVERFLOW;
		}
		throw new InvalidParameterException("Rule if type not handled!");
	}
	
	/**
	 * A rule id of -1 on the test means the block has no rule. An id that is missing from the
	 * session's rules is treated as corrupt data and throws.
	 */
	private PsyRule fetchBlockRule (IPsyEngineBlock block) {
		int originalNumber = block.getInfo().getOriginalNumber();
		PsyTest psyTest = mPsyETestData.getTestsByOriginalNum().get(originalNumber);
		int ruleId = psyTest.getRuleId();
		
		// Check if no rule ID
		if (ruleId == -1) {
			return null;
		}

		// Get Rule
		PsyRule rule = mPsyRules.getRulesById().get(ruleId);
		if (rule == null) {
			throw new RuntimeException("Rule Id applied to block but can not be found in session data (rule id: " + ruleId + ")");
		}
		return rule;
	}

	/**
	 * A null original number, which comes from a transition lookup that found nothing, becomes a
	 * null block and so ends the session.
	 */
	private IPsyEngineBlock generateBlockFromOriginalNumber(
			Integer originalNum, boolean isFirstTime) {
		if (originalNum == null) {
			return null;
		}
		PsyTest nextTest = mPsyETestData.getTestsByOriginalNum().get(originalNum);
		return generateBlock(nextTest);
	}
	
	/**
	 * Marks a rule-created block and attaches its rule right away, so the rule is available when
	 * this block is later evaluated.
	 */
	private IPsyEngineBlock generateBlockFromOriginalNumber(
			int originalNum, boolean isFirstTime, boolean createdByRule) {
		IPsyEngineBlock block = generateBlockFromOriginalNumber(originalNum, isFirstTime);
		if (createdByRule) {
			block.getInfo().setCreatedByRule(createdByRule);
			block.getInfo().setRule(this.fetchBlockRule(block)); // To make sure rule is tied to block
		}
		return block;
	}


	/**
	 * Looks the test up by its number rather than its original number; only the CS path uses this.
	 */
	private IPsyEngineBlock generateBlockFromNumber(int num) {
		PsyTest nextTest = mPsyETestData.getTestsByNum().get(num);
		return generateBlock(nextTest);
	}

	/**
	 * Size and contrast tests map to factory blocks; any other test type yields null.
	 */
	private IPsyEngineBlock generateBlock(PsyTest psyTest) {
		IPsyEngineBlock block = null;
		switch (psyTest.getType()) {
		case CHANGE_BY_SIZE:
			block = mBlocksFactory.createSizeBlock(psyTest);
			break;
		case CHANGE_BY_CONTRAST:
			block = mBlocksFactory.createContrastBlock(psyTest);
			break;
		}
		return block;
	}

	/**
	 * The RT block starts at the frame index derived from the configured RT contrast.
	 */
	private IPsyEngineBlock generateResponseTimeBlock(boolean isFirstTime) {
		int initialFrame = convertContrastToInitialFrame(mPsyVisionTest.getRTContrast());
		return this.mBlocksFactory.createResponseTimeBlock(isFirstTime,
				initialFrame);
	}

	/**
	 * Takes the test registered for the CHANGE_BY_CONTRAST type and returns its number.
	 */
	private Integer findNextBlockNumberToCS() { // Finding first CS that should
												// be displayed
		return mPsyETestData.getTestsByType()
				.get(PsyTest.PsyTestTypeEnum.CHANGE_BY_CONTRAST).getNumber();
	}

	/**
	 * Returns null when the transition limit is reached, when the block has no outgoing
	 * transitions, or when no transition passes. The counter is incremented only when a transition
	 * is actually taken.
	 */
	private Integer findNextBlockOriginalNumFromTransitions(IPsyEngineBlock currentBlock) {

		// First check if max transitions reached
		if (isMaxTransitionsReached()) {
			mLogger.d("Max transitions reached, max transitions: " + this.mMaxTransitions);
			return null;
		}

		// Then find Next destinations by current original number
		int originalNum = currentBlock.getInfo().getOriginalNumber();
		List<PsyTransition> destinations = this.mPsyDestinations
				.get(originalNum);
		if (destinations == null) {
			mLogger.d("Destinations not available, Current original num: " + originalNum);
			return null;
		} // Destinations not available, final block displayed
		
		for (PsyTransition transition : destinations) {
			if (shouldTransition(transition)) {
				increaseCurrentTransitions();
				mLogger.d("Current transitions: " + mCurrentTransitions + " Max transitions: " + mMaxTransitions);
				return transition.getTo();
			}
		}
		mLogger.d("No valid transition found, current original num: " + originalNum);
		return null;
	}
	
	/**
	 * A specific IF value must equal the original number of the block issued before the current
	 * one, at index getNumBlocks() - 2. The current block's thr must then be at most the
	 * transition's with value. Example: IF 5 with a value of 0.4 and a previous block 5 is
	 * accepted when thr is 0.3 and rejected when thr is 0.5.
	 */
	private boolean shouldTransition(PsyTransition transition) {
		mLogger.d("Transition examined, TRANSITION:\n" + transition.toString());
		final int ifValue = transition.getIF();
		int sourceBlockNum = -1;
		if (ifValue != TRANSITION_IF_ALLOW_ALL) {
			if (getNumBlocks() < 2) {
				mLogger.d("Transition rejected. No block issued before the current one (if value:" + ifValue + ")");
				return false;
			}
			sourceBlockNum = getBlock(getNumBlocks() - 2).getInfo().getOriginalNumber();
			if (sourceBlockNum != ifValue) {
				// rejecting transition
				mLogger.d("Transition rejected. if value does not match transition(sourceBlock:" + sourceBlockNum + ". if value:" + ifValue + ")");
				return false;
			}
		}
		mLogger.d("If value accepted, transition(sourceBlock:" + sourceBlockNum + ")");
		float blockScore = getCurrentBlock().getState().getThr();
		float transitionWithVal = transition.getWith();
		if (blockScore > transitionWithVal){
			// block score above transition with value, move to next transition
			mLogger.d("Transition rejected. Block score rejected, above transition score (Block score: " + blockScore + " , transition with value: " + transitionWithVal + " )");
			return false;
		}
		mLogger.d("Transition accepted, both if value and with value approved.");
		return true;
	}

	private void increaseCurrentTransitions() {
		mCurrentTransitions++;
	}

	private boolean isMaxTransitionsReached() {
		return mCurrentTransitions == mMaxTransitions;
	}

	/**
	 * A missing transition table is fatal only for ETEST. Other types leave the destinations null
	 * and the max and entry point at 0, which their paths never read.
	 */
	private void initializeSession(PsyVisionTest psyVisionTest,
			int userAge) {
		// Select transitions by userAge
		PsyTransitions transitions = this.selectTransitions(psyVisionTest,
				userAge);
		if (transitions == null
				&& psyVisionTest.getVTType() == PsyVisionTest.PsyVTTypeEnum.ETEST) {
			throw new IllegalStateException(
					"Transition table not found for user age! (user age: "
							+ userAge + ")");
		} else if (transitions != null) {
			this.mPsyDestinations = transitions.getTransitionsByFrom();
			this.mMaxTransitions = transitions.getNumber();
			this.mTransitionsEntryPoint = transitions.getEntryPoint();
		}

		// Engine vision test fields
		this.mPsyVisionTest = psyVisionTest;
		this.mPsyETestData = psyVisionTest.getETestData();
		this.mPsyVTType = psyVisionTest.getVTType();
		this.mPsyChangingContrastBlock = psyVisionTest
				.getChangingContrastBlock();
		this.mPsyRules = psyVisionTest.getRules();

		// Built last because the factory takes the whole vision-test data and the center point set
		// by the super constructor.
		this.mBlocksFactory = new PsyEngineVisionTestBlocksFactory(
				psyVisionTest, getCenterPoint());
	}

	/**
	 * Age ranges are inclusive, and the first matching table in list order wins. Example: age 30
	 * with tables [18,40] then [25,60] selects [18,40].
	 */
	private PsyTransitions selectTransitions(PsyVisionTest psyVisionTest,
			int userAge) {
		List<PsyTransitions> transList = psyVisionTest.getTransitions();
		for (PsyTransitions trans : transList) {
			if (trans.getAgeMin() <= userAge && trans.getAgeMax() >= userAge) {
				return trans;
			}
		}
		return null;
	}

	/**
	 * Passes the contrast and the changing-contrast block's contrast list to BusinessUtils; the
	 * index it returns becomes the RT block's initial frame.
	 */
	private int convertContrastToInitialFrame(int contrast) {
		return this.mBusinessUtils.findFirstBiggerOrEqualIndex(contrast,
				this.mPsyChangingContrastBlock.getContrasts());
	}
}
