/*
 * Mutable record of one trial's stimulus settings, timing stamps, difficulty, points and block
 * numbers, read and written through plain getters and setters. Numeric fields stay 0 until set,
 * and toString prints most of them as labeled lines for debugging.
 */
package com.gartenex.android.core.engine.trial;

public class PsyEngineTrialInfo {

	public int getTargetSize() {
		return mTargetSize;
	}

	public void setTargetSize(int targetSize) {
		mTargetSize = targetSize;
	}

	public float getTargetContrast() {
		return mTargetContrast;
	}

	public void setTargetContrast(float targetContrast) {
		mTargetContrast = targetContrast;
	}

	public float getThrContribution() {
		return mThrContribution;
	}

	public void setThrContribution(float thrContribution) {
		mThrContribution = thrContribution;
	}

	public long getIssueTime() {
		return mIssueTime;
	}

	public void setIssueTime(long time) {
		mIssueTime = time;
	}

	public long getPresentationTime() {
		return mPresentationTime;
	}

	public void setPresentationTime(long time) {
		mPresentationTime = time;
	}

	public long getAnswerTime() {
		return mAnswerTime;
	}

	public void setAnswerTime(long time) {
		mAnswerTime = time;
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	public int getDifficultyLevel() {
		return mDifficultyLevel;
	}

	public void setDifficultyLevel(int difficultyLevel) {
		mDifficultyLevel = difficultyLevel;
	}

	public int getPointsAssigned() {
		return mPointsAssigned;
	}

	public void setPointsAssigned(int pointsAssigned) {
		mPointsAssigned = pointsAssigned;
	}

	public int getCurrentBlockPoints() {
		return mCurrentBlockPoints;
	}

	public void setCurrentBlockPoints(int currentBlockPoints) {
		mCurrentBlockPoints = currentBlockPoints;
	}

	public int getPointsPossibleContribution() {
		return mPointsPossibleContribution;
	}

	public void setPointsPossibleContribution(int pointsPossibleContribution) {
		mPointsPossibleContribution = pointsPossibleContribution;
	}

	public void setBlockNumber(int blockNumber) {
		mBlockNumber = blockNumber;
	}

	public int getBlockNumber() {
		return mBlockNumber;
	}

	public void setOriginalBlockNumber(int blockNumber) {
		mOriginalBlockNumber = blockNumber;
	}

	public int getOriginalBlockNumber() {
		return mOriginalBlockNumber;
	}

	public void setReversalTrial(boolean isReversalTrial) {
		mReversalTrial = isReversalTrial;
	}

	public boolean isReversalTrial() {
		return mReversalTrial;
	}

	/**
	 * Takes a boxed Boolean, so the flag can also be null, meaning it was never set.
	 */
	public void setReversalTrialIngore(Boolean mReversalTrialIgnore) {
		this.mReversalTrialIgnore = mReversalTrialIgnore;
	}

	/**
	 * Returns null until setReversalTrialIngore has been called; unboxing that result straight
	 * into a boolean would throw NullPointerException.
	 */
	public Boolean isReversalTrialIgnored() {
		return mReversalTrialIgnore;
	}

	/**
	 * The threshold contribution is printed under the label Score and the current block points
	 * under Points total, while the possible-points contribution and both reversal flags are left
	 * out.
	 */
	@Override
	public String toString() {
		String ret = "";

		ret += "Target Size: " + mTargetSize;
		ret += "\nTarget Contrast: " + mTargetContrast;
		ret += "\nScore: " + mThrContribution;
		ret += "\nIssue Time: " + mIssueTime;
		ret += "\nAnswer Time: " + mAnswerTime;
		ret += "\nPresentation Time: " + mPresentationTime;
		ret += "\nNumber: " + mNumber;
		ret += "\nDifficultiy: " + mDifficultyLevel;
		ret += "\nPoints assigned: " + mPointsAssigned;
		ret += "\nPoints total: " + mCurrentBlockPoints;
		ret += "\nOriginal Block number: " + mOriginalBlockNumber;
		ret += "\nBlock number: " + mBlockNumber;

		return ret;
	}

	private int mTargetSize;

	private float mTargetContrast;

	private float mThrContribution;

	private long mIssueTime;

	private long mPresentationTime;

	/**
	 * PsyEngineTrial.setUserAnswer fills this from SystemClock.elapsedRealtime(); the issue and
	 * presentation times are only stored here as given.
	 */
	private long mAnswerTime;

	private int mNumber;

	private int mDifficultyLevel;

	private int mPointsAssigned;

	private int mCurrentBlockPoints;

	private int mPointsPossibleContribution;

	private int mBlockNumber;

	private int mOriginalBlockNumber;

	/**
	 * Starts as false, unlike the boxed ignore flag below, which starts as null.
	 */
	private boolean mReversalTrial = false;

	private Boolean mReversalTrialIgnore;

}
