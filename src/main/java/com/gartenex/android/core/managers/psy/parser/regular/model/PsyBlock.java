/*
 * Holds the settings of one block as plain integer, float and string fields, plus a map of targets
 * keyed by int. Each field starts at zero or null and changes only through its setter, and setTdu
 * is the one setter that alters its input. The target map is created once in the constructor and
 * never replaced, so callers add targets through the map returned by getTargets. toString writes
 * most fields one per line and then each target, and it is the only method that reads several
 * fields together.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import android.util.SparseArray;

public class PsyBlock
{
	private int mInitialFrame;
	private int mMMode;
	private int mVMode;
	private String mNMode;
	private int mBMode;
	/**
	 * The two distances are the only float fields. The X and Y variants are separate ints with
	 * their own setters, and nothing here keeps them consistent with the float.
	 */
	private float mMDist;
	private int mMDistX;
	private int mMDistY;
	private int mFlankerMKey;
	private int mFlankerVKey;
	private float mVDist;
	private int mVDistX;
	private int mVDistY;
	private int mCrowdKey;
	private int mNnumX;
	private int mNDist;
	private int mJitter;
	private int mTAmp;
	private int mTSigma;
	private int mTLambda;
	private int mTGor;
	private int mTor;
	private int mTdu;
	private int mVsoa;
	private int mNsoa;
	private int mBsoa;
	private int mVdu;
	private int mNdu;
	private int mInterisi;
	
	/**
	 * Targets are keyed by an int the caller chooses. SparseArray keeps its keys sorted, so
	 * iterating by index runs in ascending key order whatever the insertion order.
	 */
	private SparseArray<PsyTarget> mTargets;
	
	/**
	 * mNumber and mOriginalNumber are independent fields: nothing here derives one from the other,
	 * and toString prints both.
	 */
	private int mNumber;
	private int mOriginalNumber;
	
	public PsyBlock()
	{
		mTargets = new SparseArray<PsyTarget>();
	}
	
	/**
	 * Returns the field itself rather than a copy, so puts through it change this block and show
	 * up in toString.
	 */
	public SparseArray<PsyTarget> getTargets()
	{
		return mTargets;
	}
	
	public void setInitialFrame(int initialFrame)
	{
		mInitialFrame = initialFrame;
	}
	
	public int getInitialFrame()
	{
		return mInitialFrame;
	}
	
	public void setMmode(int mmode)
	{
		mMMode = mmode;
	}
	
	public int getMmode()
	{
		return mMMode;
	}
	
	public void setMDistX(int mdistx)
	{
		mMDistX = mdistx;	
	}
	
	public int getMDistX()
	{
		return mMDistX;
	}
	
	public void setMDistY(int mdisty)
	{
		mMDistY = mdisty;
	}
	
	public int getMDistY()
	{
		return mMDistY;
	}
	
	public void setFlankerMKey(int flankerMKey)
	{
		mFlankerMKey = flankerMKey;
	}
	
	public int getFlankerMKey()
	{
		return mFlankerMKey;
	}
	
	public void setFlankerVKey(int flankerVKey)
	{
		mFlankerVKey = flankerVKey;
	}
	
	public int getFlankerVKey()
	{
		return mFlankerVKey;
	}
	
	public void setVMode(int vmode)
	{
		mVMode = vmode;
	}
	
	public int getVMode()
	{
		return mVMode;
	}
	
	public void setNMode(String nmode)
	{
		mNMode = nmode;
	}
	
	public String getNMode()
	{
		return mNMode;
	}
	
	public void setNNumX(int nnumx)
	{
		mNnumX = nnumx;
	}
	
	public int getNNumX()
	{
		return mNnumX;
	}
	
	public void setNDist(int ndist)
	{
		mNDist = ndist;
	}
	
	public int getNDist()
	{
		return mNDist;
	}
	public void setJitter(int jitter)
	{
		mJitter = jitter;
	}
	
	public int getJitter()
	{
		return mJitter;
	}
	
	public void setCrowdKey(int crowdkey)
	{
		mCrowdKey = crowdkey;
	}
	
	public int getCrowdKey()
	{
		return mCrowdKey;
	}
	
	/**
	 * Stores the given value plus 20, so getTdu never returns exactly what was passed: setTdu(100)
	 * makes getTdu() return 120 and toString print tdu: 120. Calling it twice with 100 still gives
	 * 120, because the field is overwritten before the addition.
	 */
	public void setTdu(int tdu)
	{
		mTdu = tdu;
		mTdu += 20;
	}
	
	public int getTdu()
	{
		return mTdu;
	}
	
	public void setVsoa(int vsoa) {
		mVsoa = vsoa;
	}

	public int getVsoa() {
		return mVsoa;
	}

	public void setNsoa(int nsoa) {
		mNsoa = nsoa;
	}

	public int getNsoa() {
		return mNsoa;
	}

	public void setBsoa(int bsoa) {
		mBsoa = bsoa;
	}

	public int getBsoa() {
		return mBsoa;
	}

	public void setNdu(int ndu) {
		mNdu = ndu;
	}

	public int getNdu() {
		return mNdu;
	}

	public void setVdu(int vdu) {
		mVdu = vdu;
	}

	public int getVdu() {
		return mVdu;
	}
	
	public void setInterisi(int interisi) {
		this.mInterisi = interisi;
	}

	public int getInterisi() {
		return mInterisi;
	}
	
	public void setBMode(int mode)
	{
		mBMode = mode;
	}
	
	public int getBMode()
	{
		return mBMode;
	}

	public void setVDistX(int vDistX) {
		mVDistX = vDistX;
	}

	public int getVDistX() {
		return mVDistX;
	}

	public void setVDistY(int vDistY) {
		mVDistY = vDistY;
	}

	public int getVDistY() {
		return mVDistY;
	}
	
	public int getOriginalNumber()
	{
		return mOriginalNumber;
	}
	
	public void setOriginalNumber(int originalNumber)
	{
		mOriginalNumber = originalNumber;
	}
	
	public int getNumber()
	{
		return mNumber;
	}
	
	public void setNumber(int number)
	{
		mNumber = number;
	}
	
	public int getTSigma()
	{
		return mTSigma;
	}
	
	public void setTSigma(int tSigma)
	{
		mTSigma = tSigma;
	}
	
	public int getTLambda()
	{
		return mTLambda;
	}
	
	public void setTLambda(int tLambda)
	{
		mTLambda = tLambda;
	}
	
	public int getTGor()
	{
		return mTGor;
	}
	
	public void setTGor(int tGor)
	{
		mTGor = tGor;
	}
	
	public int getTor()
	{
		return mTor;
	}
	
	public void setTor(int tor)
	{
		mTor = tor;
	}
	
	public int getTAmp()
	{
		return mTAmp;
	}
	
	public void setTAmp(int tamp)
	{
		mTAmp = tamp;
	}
	
	public float getVDist()
	{
		return mVDist;
	}
	
	public void setVDist(float vDist)
	{
		mVDist = vDist;
	}
	
	public float getMDist()
	{
		return mMDist;
	}
	
	public void setMDist(float mDist)
	{
		mMDist = mDist;
	}
	
	/**
	 * Builds a multi-line dump with one label: value line per printed field, the last (bsoa)
	 * without a trailing newline. Each target then follows as a TARGET key line and that target's
	 * own toString. With no targets the result ends at the bsoa line.
	 */
	@Override
	public String toString()
	{
		String blockValue = "";	
		blockValue += "Number: " + mNumber + "\n";
		blockValue += "OriginalNumber: " + mOriginalNumber + "\n";
		blockValue += "InitialFrame: " + mInitialFrame + "\n";
		blockValue += "mmode: " + mMMode + "\n";
		blockValue += "vmode: " + mVMode + "\n";
		blockValue += "nmode: " + mNMode + "\n";
		blockValue += "bmode: " + mBMode + "\n";
		blockValue += "mdistx: " + mMDistX + "\n";
		blockValue += "mmdisty: " + mMDistY + "\n";
		blockValue += "flankerMKey: " + mFlankerMKey + "\n";
		blockValue += "flankerVkey: " + mFlankerVKey + "\n";
		blockValue += "crowdKey: " + mCrowdKey + "\n";
		blockValue += "nnumx: " + mNnumX + "\n";
		blockValue += "ndist: " + mNDist + "\n";
		blockValue += "jitter: " + mJitter + "\n";
		blockValue += "tdu: " + mTdu + "\n";
		blockValue += "vsoa: " + mVsoa + "\n";
		blockValue += "nsoa: " + mNsoa + "\n";
		blockValue += "ndu: " + mNdu + "\n";
		blockValue += "vdu: " + mVdu + "\n";
		blockValue += "interisi: " + mInterisi + "\n";
		blockValue += "vdistx: " + mVDistX + "\n";
		blockValue += "vdisty: " + mVDistY + "\n";
		blockValue += "bsoa: " + mBsoa;
		
		// Index i walks the sorted keys: keyAt gives the key at position i and get looks that key
		// back up. A block holding keys 5 and 2 therefore prints TARGET 2 before TARGET 5.
		for(int i=0;i < mTargets.size();i++)
		{
			int key = mTargets.keyAt(i);
			PsyTarget target = mTargets.get(key);	
			
			blockValue += "\nTARGET " + key;
			blockValue += "\n" + target.toString();
		}
		
		return blockValue;
	}
}
