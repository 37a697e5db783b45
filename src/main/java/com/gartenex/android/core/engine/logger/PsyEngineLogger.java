/*
 * Builds a log tree for a finished engine session: one SessionRecord holding a BlockRecord for
 * each issued block, each of which holds a TrialRecord for each issued trial. createSessionRecord
 * fills the session-level fields, then builds every block record. Each block record takes
 * trial-level data and response time statistics from createTrialsAndUpdateStatistics, and block
 * parameters from the parsed PsyData. The session's total time is summed from each block's
 * totalBlockTimeInSec, so block records must be built before that sum is set. The shared
 * PsyLoggerUtils instance handles all timing, answer coding and block classification; the date
 * fields require at least one issued block.
 */
package com.gartenex.android.core.engine.logger;

import android.util.SparseArray;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.block.PsyEngineBlockState;
import com.gartenex.android.core.engine.block.cs.PsyEngineContrastBlock;
import com.gartenex.android.core.engine.block.rt.PsyEngineResponseTimeBlock;
import com.gartenex.android.core.engine.block.size.PsyEngineSizeBlock;
import com.gartenex.android.core.engine.block.training.PsyEngineTrainingBlock;
import com.gartenex.android.core.engine.logger.business.BlockRecord;
import com.gartenex.android.core.engine.logger.business.PsyDataRecord;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.logger.business.TrialRecord;
import com.gartenex.android.core.engine.session.IPsyEngineSession;
import com.gartenex.android.core.engine.session.PsyEngineSessionSummary;
import com.gartenex.android.core.engine.session.training.PsyEngineTrainingSession;
import com.gartenex.android.core.engine.session.visiontest.PsyEngineVisionTestSession;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceItem;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.util.Statistics;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PsyEngineLogger {

	private PsyLoggerUtils mLoggerUtils = new PsyLoggerUtils();
	
	private final static String SESSION_DATE_FORMAT = "HH:mm:ss";
	private final static String BLOCK_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public PsyEngineLogger() {
		
	}
	
	public SessionRecord createSessionRecord(IPsyEngineSession session) {
		SessionRecord sessionRecord = new SessionRecord();
		
		PsyData psyData = session.getPsyData();
		
		//Update time before trial and pace ID
		SparseArray<PsyTrainingPaceItem> items = psyData.getTrainingPaceDict().getItems();
		// Finds the pace item whose value equals the session's time-before-trial; if several
		// match, the last one in key order wins, and if none match, userPaceId keeps the record's
		// default.
		for (int index = 0; index < items.size(); index++) {
			int key = items.keyAt(index);
			PsyTrainingPaceItem item = items.get(key);
			if (item.getValue() == psyData.getRegular(). getSessionParams().getTimeBeforeTrial()) {
				sessionRecord.setUserPaceId(item.getId());
			}
		}
		sessionRecord.setTimeBeforeTrial(psyData.getRegular().getSessionParams().getTimeBeforeTrial());
		
		
		List<IPsyEngineBlock> allIssuedBlocks = session.getAllIssuedBlocks();
		
		// The session's day, month, year and time come from the first issued block's issue date,
		// not from the session itself.
		updateSessionDate(allIssuedBlocks, sessionRecord);
		int totalBlocks = allIssuedBlocks.size();
		sessionRecord.setTotalBlocks(totalBlocks);
		
		final List<BlockRecord> blockRecords = sessionRecord.getBlockRecords();
		
		long totalSessionTime = 0;
		
		for (IPsyEngineBlock block : allIssuedBlocks) {
			BlockRecord blockRecord = createBlockRecord(block, session.getPsyData());
			blockRecords.add(blockRecord);
			
			// Block times are already whole seconds, so truncation happens per block: blocks of
			// 2.9 s and 3.9 s add up to 2 + 3 = 5, not 6.
			totalSessionTime += blockRecord.getTotalBlockTimeInSec();
			
		}
		
		sessionRecord.setTotalSessionTime(totalSessionTime);
		
		
		final PsyEngineSessionSummary summary = session.getSummary();
		
		updateSessionSummary(sessionRecord, summary);
		
		updateIdentifiers(session, sessionRecord);
		
		return sessionRecord;
	}
	
	/**
	 * Login and session IDs stay 0 unless the session is a vision test or training session; the
	 * training check runs second, so it wins for a session matching both.
	 */
	private void updateIdentifiers(IPsyEngineSession session, SessionRecord sessionRecord) {
		final PsyData psyData = session.getPsyData();
		sessionRecord.setVTtype(psyData.getVisionTest().getVTType());
		sessionRecord.setProgramStatus(psyData.getUserData().getUserStatus().getProgramStatus());
		sessionRecord.setUserId(psyData.getUserData().getUserProfile().getUserId());
		
		int loginId = 0, sessionId = 0;
		
		if (session instanceof PsyEngineVisionTestSession) {
			final PsyVisionTest vt = psyData.getVisionTest();
			sessionId = vt.getSessionId();	
			loginId = vt.getLoginId();
		} 
		
		if (session instanceof PsyEngineTrainingSession ) {
			final PsyRegular regular = psyData.getRegular();
			sessionId = regular.getSessionId();
			loginId = regular.getLoginId();
		}
		
		sessionRecord.setLoginId(loginId);
		sessionRecord.setSessionId(sessionId);
	}
	
	
	private void updateSessionDate(List<IPsyEngineBlock>  allIssuedBlocks, SessionRecord sessionRecord) {
		// Precondition: the list must hold at least one block; only a null first element reaches
		// the explicit exception.
		IPsyEngineBlock block = allIssuedBlocks.get(0);
		if (block == null) {
			throw new InvalidParameterException("No blocks available, session must include at least one block");
		}
		Date date = block.getInfo().getIssueDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		sessionRecord.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		sessionRecord.setYear(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
		sessionRecord.setMonth(calendar.get(Calendar.MONTH)+1);
		
		// Only the time of day goes into the hour field, formatted in the device's default time
		// zone, like the Calendar above.
		SimpleDateFormat format = new SimpleDateFormat(SESSION_DATE_FORMAT, Locale.US);
		String timeString = format.format(date);
		sessionRecord.setHour(timeString);
	}
	
	private void updateSessionSummary(SessionRecord sessionRecord, PsyEngineSessionSummary summary) {
		sessionRecord.setTotalPoints(summary.getPoints());
		sessionRecord.setEntitledStars(summary.getStars());
		sessionRecord.setFrequencyBonus(summary.getFrequencyBonus());
		sessionRecord.setDifficultiesAverage(summary.getDifficultiesAverage());
	}
	
	private TrialRecord createTrialRecord(IPsyEngineTrial trial, IPsyEngineBlock block) {
		TrialRecord tr = new TrialRecord();
		
		PsyEngineTrialInfo info = trial.getInfo();
		tr.setDifficultyLevel(info.getDifficultyLevel());
		tr.setThr(info.getThrContribution());
		// Stored as zero-based: info number 1 is logged as trial 0.
		tr.setTrialNumber(info.getNumber() - 1);
		tr.setSize(info.getTargetSize());
		tr.setContrast(info.getTargetContrast());
		tr.setReversalTrial(info.isReversalTrial());
		tr.setReversalTrialIgnored(info.isReversalTrialIgnored());
		tr.setResponseTime(mLoggerUtils.calculateTrialResponseTime(trial));
		tr.setUserAnswerCorrect(trial.getCorrectAnswer().equals(trial.getUserAnswer()));
		long secFromBeginning = mLoggerUtils.calculateTrialTimeFromBeginning(trial, block);
		// Milliseconds are truncated to whole seconds, so 4,750 ms is logged as 4.
		tr.setSecondsFromBegining((int) TimeUnit.MILLISECONDS.toSeconds(secFromBeginning));
		tr.setTotalTime(mLoggerUtils.calculateTrialTime(trial));
		tr.setTargetInSet(mLoggerUtils.getTargetInSet(trial));
		tr.setPointsAssigned(info.getPointsAssigned());
		tr.setPointsTotal(info.getCurrentBlockPoints());
		
		return tr;
	}
	
	private BlockRecord createBlockRecord(IPsyEngineBlock block, PsyData data) {
		BlockRecord bRecord = new BlockRecord();
		PsyEngineBlockInfo binfo = block.getInfo();
		PsyEngineBlockState state = block.getState();
		
		bRecord.setActualReversals(state.getCurrentReversals());
		bRecord.setTrials(state.getCurrentTrials());
		bRecord.setWrongAnswers(state.getCurrentTotalFailures());
		bRecord.setCorrectAnswers(state.getCurrentTotalSuccesses());
		bRecord.setPoints(state.getCurrentBlockPoints());
		bRecord.setStars(state.getStars());
		bRecord.setDifficultiesAverage(state.getDifficultiesAverage());
		bRecord.setExitReason(state.getExitReason());
		
		float thr = state.getThr();
		bRecord.setThr(thr);
		// The base-10 log is written only for a positive threshold (0.01 gives -2); otherwise
		// thrLog keeps the record's default.
		if (thr > 0) {
			bRecord.setThrLog((float)Math.log10(thr));
		}
		
		// blockexec and originalNum both take the original number, while num takes the block's
		// current number.
		bRecord.setBlockexec(binfo.getOriginalNumber());
		bRecord.setNum(binfo.getNumber());
		bRecord.setOriginalNum(binfo.getOriginalNumber());
		bRecord.setType(mLoggerUtils.getType(block));
		
		updateBlockDate(block, bRecord);
		
		bRecord.setCreatedByRule(block.getInfo().isCreatedByRule());
		final boolean isRuleActivated = block.getInfo().isRuleActivated();
		bRecord.setRuleActivated(isRuleActivated);
		// Rule type and if-type are written only when the rule was activated; otherwise they are
		// null.
		bRecord.setRuleType(isRuleActivated ? block.getInfo().getRule().getRuleType().toString(): null);
		bRecord.setRuleIfType(isRuleActivated ? block.getInfo().getRule().getIfType().toString(): null);
		
		PsyEngineBlockState.PsyEngineBoundariesStateEnum boundariesState = state.getCurrentBoundariesState();
		bRecord.setOverflowUnderflow(mLoggerUtils.convertBoundariesState(boundariesState));
		
		// Must run before createSessionRecord reads getTotalBlockTimeInSec, which is set here.
		createTrialsAndUpdateStatistics(block, bRecord);
		
		updateBlockPsyDataRecord(block, data, bRecord);
		
		return bRecord;
	}
	
	private void updateBlockDate(IPsyEngineBlock block, BlockRecord bRecord) {
		Date date = block.getInfo().getIssueDate();
		
		SimpleDateFormat format = new SimpleDateFormat(BLOCK_DATE_FORMAT, Locale.US);
		String dateString = format.format(date);
		bRecord.setDate(dateString);
	}
	
	private void updateBlockPsyDataRecord(IPsyEngineBlock block, PsyData data, BlockRecord bRecord) {
		PsyDataRecord psyDataRecord = bRecord.getPsyDataRecord();
		
		
		if (block instanceof PsyEngineTrainingBlock) {
			int blockNum = block.getInfo().getNumber();
			// The training block's parameters are looked up in the regular session params using
			// the block's current number.
			final PsyBlock psyBlock = data.getRegular().getSessionParams().getBlocks().get(blockNum);
			psyDataRecord.setTgor(psyBlock.getTGor());
			psyDataRecord.setTor(psyBlock.getTor());
			psyDataRecord.setTlambda(psyBlock.getTLambda());
			psyDataRecord.setTsigma(psyBlock.getTSigma());
			psyDataRecord.setTdu(psyBlock.getTdu());
			psyDataRecord.setTamp(psyBlock.getTAmp());
			psyDataRecord.setMdist(psyBlock.getMDist());
			psyDataRecord.setVdist(psyBlock.getVDist());
		}
		
		
		if (block instanceof PsyEngineContrastBlock || block instanceof PsyEngineSizeBlock) {
			int testNum = block.getInfo().getNumber();
			// Contrast and size blocks take only the duration, from the vision test entry keyed by
			// the block's number.
			final PsyTest con = data.getVisionTest().getETestData().getTestsByNum().get(testNum);
			psyDataRecord.setTdu(con.getTdu());
		}
		
		// Response time blocks always use a fixed duration
		if (block instanceof PsyEngineResponseTimeBlock) {
			psyDataRecord.setTdu(PsyEngineResponseTimeBlock.TDU);
		}
		
	}
	
	private void createTrialsAndUpdateStatistics(IPsyEngineBlock block, BlockRecord bRecord) {
		final List<IPsyEngineTrial> allIssuedTrials = block.getAllIssuedTrials();
		final List<TrialRecord> trials = bRecord.getTrialRecords();
		
		// Response times are split by whether the answer was correct, so each mean and standard
		// error covers one group only.
		Statistics<Long> correctStats = new Statistics<>();
		Statistics<Long> wrongStats = new Statistics<>();
		long totalTime = 0;
		int firstTargetPlacedCount = 0;
		
		for (IPsyEngineTrial trial: allIssuedTrials) {
			final TrialRecord trialRecord = createTrialRecord(trial, block);
			
			trials.add(trialRecord);
			// Block time is the sum of each trial's answer-minus-presentation span, so gaps
			// between trials are not counted.
			totalTime += trialRecord.getTotalTime();
			
			long responseTime = trialRecord.getResponseTime();
			if (trialRecord.isUserAnswerCorrect()) {
				correctStats.addElement(responseTime);
			} else {
				wrongStats.addElement(responseTime);
			}
			
			if (mLoggerUtils.isFirstTargetPlaced(trial)) {
				firstTargetPlacedCount++;
			}
		}
		
		// Means are truncated to whole units when stored.
		bRecord.setAverageCorrectResponseTime((int)correctStats.getMean());
		bRecord.setAverageWrongResponseTime((int)wrongStats.getMean());
		
		bRecord.setStdErrCorrectResponseTime(correctStats.getStandardError());
		bRecord.setStdErrWrongResponseTime(wrongStats.getStandardError());
		
		bRecord.setTotalBlockTimeInSec((int)TimeUnit.MILLISECONDS.toSeconds(totalTime));
		
		// Percentage of trials whose correct answer was FIRST in a first/second answer frame: 7 of
		// 20 gives 35. With no trials, 0f/0f is NaN, which casts to 0.
		bRecord.setFirstIntervalTargetPrecent((int)(((float)firstTargetPlacedCount / (float)allIssuedTrials.size())*100));
	}
}
