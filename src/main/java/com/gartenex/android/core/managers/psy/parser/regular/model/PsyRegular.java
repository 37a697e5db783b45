/*
 * Gathers everything parsed for one regular session: tutorials, session images, session params
 * with their blocks, score calculations, session games and info. It also holds the session and
 * login ids and three optional dates. The constructor creates all six sub-objects and no setter
 * replaces them, so their getters never return null and callers fill them in place through the
 * returned instances. toString joins each part's own dump under an upper-case heading.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorials;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsySessionImages;

import java.util.Date;

public class PsyRegular
{
	//Tutorials
	private PsyTutorials mTutorials;

	// Session Images
	private PsySessionImages mSessionImages;

	// Session Params
	private PsySessionParams mSessionParams;

	// Info
	private PsyInfo mInfo;

	// Score Calculations
	private PsyScoreCalculations mScoreCalculations;

	// Session Game
	private PsySessionGames mSessionGames;

	private int mSessionId;
	private int mLoginId;
	private Date mValidFrom;
	private Date mValidTill;
	private Date mRecommendedAfter;
	
	/**
	 * Creating every part here is what lets toString call toString on each one without null
	 * checks.
	 */
	public PsyRegular() 
	{
		mSessionImages = new PsySessionImages();
		mSessionParams = new PsySessionParams();
		mInfo = new PsyInfo();
		mScoreCalculations = new PsyScoreCalculations();
		mSessionGames = new PsySessionGames();		
		mTutorials = new PsyTutorials();
	}

	public PsyTutorials getTutorials() {
		return mTutorials;
	}

	public PsySessionImages getSessionImages() {
		return mSessionImages;
	}

	public PsySessionParams getSessionParams() {
		return mSessionParams;
	}

	public PsyInfo getInfo() {
		return mInfo;
	}

	public PsyScoreCalculations getScoreCalculations() {
		return mScoreCalculations;
	}

	public PsySessionGames getSessionGames() {
		return mSessionGames;
	}
	
	public int getSessionId()
	{
		return mSessionId;
	}
	
	public void setSessionId(int sessionId)
	{
		mSessionId = sessionId;
	}
	public int	getLoginId()
	{
		return mLoginId;
	}
	
	public void setLoginId(int loginId)
	{
		mLoginId = loginId;
	}

	public Date getValidFrom() 
	{
		return mValidFrom;
	}

	public void setValidFrom(Date validFrom) 
	{
		mValidFrom = validFrom;
	}

	public Date getValidTill() 
	{
		return mValidTill;
	}

	public void setValidTill(Date validTill) 
	{
		mValidTill = validTill;
	}
	
	public Date getRecommendedAfter() 
	{
		return mRecommendedAfter;
	}

	public void setRecommendedAfter(Date recommendedAfter) 
	{
		mRecommendedAfter = recommendedAfter;
	}
	
	/**
	 * Sections are written in a fixed order, tutorials first and info last, each as a newline, a
	 * heading, a newline and the part's dump. The images and games headings add a space after
	 * their newline. The ids always print, showing 0 if never set. Each date line is written only
	 * when that date is non-null, so an unset date leaves no line at all.
	 */
	@Override
	public String toString()
	{
		String regular = "";

		regular += "\nTUTORIALS:\n" + mTutorials.toString();

		regular += "\nSESSIONIMAGES:\n " + mSessionImages.toString();

		regular += "\nSESSIONPARAMS:\n" + mSessionParams.toString();

		regular += "\nSCORECALCULATIONS:\n" + mScoreCalculations.toString();

		regular += "\nSESSIONGAMES:\n " + mSessionGames.toString();

		regular += "\nINFO:\n" + mInfo.toString();

		regular += "\nsession id: "	+ mSessionId;
		regular += "\nlogin id: " + mLoginId; 			
		if(mValidFrom != null)
			regular += "\nvalid from: " + mValidFrom.toString();
		if(mValidTill != null)
			regular += "\nvalid to: " + mValidTill.toString();
		if(mRecommendedAfter != null)
			regular += "\nRecommended after: " + mRecommendedAfter.toString();
		
		return regular;
	}
}
