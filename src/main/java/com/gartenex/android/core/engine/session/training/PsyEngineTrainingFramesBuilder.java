/*
 * Builds the timed display frames of a training trial from the session parameters, blocks and
 * image table in a PsyRegular. It produces a fixation ring, randomised blank delays, target frames
 * with optional flankers and two diagonal crosses, blank gaps, mask frames and an answer prompt.
 * Each frame is a type, a display time and sprites whose left-top corners come from centring a
 * bitmap on a point around mCenter. Methods taking a block number read that block's settings
 * afresh and share no state except mRandom, so the caller decides the order in which frames are
 * requested.
 */
package com.gartenex.android.core.engine.session.training;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineFrame.PsyFrameTypeEnum;
import com.gartenex.android.core.engine.business.PsyEngineSprite;
import com.gartenex.android.core.engine.utils.PsyEngineFramesBuilderUtils;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyInfo.PsySegmentEnum;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyTarget;
import com.gartenex.android.core.ui.util.VisualUtils;

import java.security.InvalidParameterException;
import java.util.Random;

public class PsyEngineTrainingFramesBuilder
{
	/**
	 * Mode value 2 switches a block's flanker set on; the B, M and V constants share that value.
	 */
	public static final int BMODE_DISPLAY_MASK_FLANKERS = 2;
	private static final int MMODE_DISPLAY_MASK_FLANKERS = 2;
	public static final int VMODE_DISPLAY_MASK_FLANKERS = 2;
	/**
	 * An N mode of "T" turns on the crowding matrix of flankers instead of a pair.
	 */
	public static final String NMODE_DISPLAY_MASK_FLANKERS_CROWED = "T";
	/**
	 * Cross offset in pixels per DPI unit, applied on both axes.
	 */
	private static final float CROSS_DISTANCE_RATIO = 0.6f;
	
	private PsyRegular mPsyRegular;
	private Random mRandom;
	private Point mCenter;
	/**
	 * Read once at construction, so the answer frame type is fixed for this builder's lifetime.
	 */
	private PsySegmentEnum mSegment; 
	private PsyEngineFramesBuilderUtils mFramesBuilderUtils;
	private VisualUtils mVisualUtils;
	private float mDPI;
	
	public PsyEngineTrainingFramesBuilder(PsyRegular psyRegular, Point center, float DPI)
	{
		mFramesBuilderUtils = new PsyEngineFramesBuilderUtils();
		mVisualUtils = new VisualUtils(null);
		mPsyRegular = psyRegular;
		mCenter = center;
		mRandom = new Random();
		mSegment = mPsyRegular.getInfo().getSegment();
		mDPI = DPI;
	}
	
	// -------------------------------------------------------------------------
	// fixation frame stuff

	public PsyEngineFrame createFixationFrame()
	{
		PsyEngineFrame ret = new PsyEngineFrame();
		ret.setFrameType(PsyFrameTypeEnum.FIXATION);
		int displayTime = mPsyRegular.getSessionParams().getFixdu1st();
		ret.setDisplayTime(displayTime);
		addCenteredCircle(ret, mPsyRegular);
		return ret;
	}

	public PsyEngineFrame createFixedRandomFrame()
	{
		// nextInt(randisi + 1) draws from 0 to randisi inclusive and throws
		// IllegalArgumentException if randisi is below 0; with randisi 200 and preisi 500 the
		// blank lasts 500 to 700 ms.
		int randomMS = mRandom.nextInt(mPsyRegular.getSessionParams().getRandisi() + 1);
		int totalDelay = randomMS + mPsyRegular.getSessionParams().getPreisi();
		PsyEngineFrame ret = new PsyEngineFrame();
		ret.setFrameType(PsyFrameTypeEnum.BLANK);
		ret.setDisplayTime(totalDelay);
		return ret;
	}

	public PsyEngineFrame createTargetFrame(int blockNumber,
			int targetLevel, boolean addTarget)
	{
		PsyBlock block = mPsyRegular.getSessionParams().getBlocks().get(blockNumber);
		PsyEngineFrame ret = new PsyEngineFrame();

		ret.setDisplayTime(block.getTdu());
		
		// B-mode flankers join the target frame only when their onset asynchrony is 0; with bsoa
		// above 0 they are drawn in createMaskFrame instead.
		if(block.getMmode() == MMODE_DISPLAY_MASK_FLANKERS)
		{
			addMModeFlankers(ret, block);
		}
		if(block.getBMode() == BMODE_DISPLAY_MASK_FLANKERS 
				&& block.getBsoa() == 0)
		{
			addBModeFlankers(ret, block);
		}
		// Crosses are drawn on every target frame, with or without a target.
		addCrosses(ret);

		// Without a target the frame stays DYNAMIC, showing only flankers and crosses.
		PsyFrameTypeEnum frameType = PsyFrameTypeEnum.DYNAMIC;
		if(addTarget)
		{
			addTarget(ret, block, targetLevel);
			frameType = PsyFrameTypeEnum.TARGET;
		}
		ret.setFrameType(frameType);

		return ret;
	}



	public PsyEngineFrame createBlankIsiFrame(int blockNumber)
	{
		PsyEngineFrame ret = new PsyEngineFrame();
		PsyBlock block = mPsyRegular.getSessionParams().getBlocks().get(blockNumber);
		int displayTime = 0;

		ret.setFrameType(PsyFrameTypeEnum.BLANK);

		// First matching mode wins: N "T", then V, then B with bsoa above 0; the gap is soa minus
		// tdu, e.g. nsoa 150 and tdu 60 give 90 ms, so target plus blank span the onset
		// asynchrony. With no mode the gap is 0.
		if(block.getNMode().equals(NMODE_DISPLAY_MASK_FLANKERS_CROWED)) // if it's 'T' then use the nsoa
		{
			displayTime = block.getNsoa() - block.getTdu();
		}
		else if(block.getVMode() == VMODE_DISPLAY_MASK_FLANKERS)
		{
			displayTime = block.getVsoa() - block.getTdu();
		}
		else if(block.getBMode() == BMODE_DISPLAY_MASK_FLANKERS 
				&& block.getBsoa() > 0)
		{
			displayTime = block.getBsoa() - block.getTdu();
		}
		ret.setDisplayTime(displayTime);
		return ret;
	}

	public PsyEngineFrame createMaskFrame(int blockNumber)
	{
		PsyEngineFrame ret = new PsyEngineFrame();
		PsyBlock block = mPsyRegular.getSessionParams().getBlocks().get(blockNumber);
		int displayTime = 0;
		ret.setFrameType(PsyFrameTypeEnum.DYNAMIC); 

		// These checks are independent, not else-if: with both T and V modes, both flanker sets
		// are added and vdu overwrites ndu as the display time.
		if(block.getNMode().equals(NMODE_DISPLAY_MASK_FLANKERS_CROWED)) // if it's 'T' then use the ndu
		{
			addTFlankers(ret, block);
			displayTime = block.getNdu();
		}
		if(block.getVMode() == VMODE_DISPLAY_MASK_FLANKERS)
		{ // add the V mode flankers to the frame
			addVModeFlankers(ret, block);
			displayTime = block.getVdu();
		}

		if(block.getBMode() == BMODE_DISPLAY_MASK_FLANKERS 
				&& block.getBsoa() > 0)
		{ // add the B mode flankers to the frame
			// B-mode flankers leave the display time untouched, so a block with only B mode gets a
			// 0 ms mask frame.
			addBModeFlankers(ret, block);
		}

		ret.setDisplayTime(displayTime);
		return ret;
	}


	public PsyEngineFrame createBlankIntervalFrame(int blockNumber)
	{
		PsyEngineFrame ret = new PsyEngineFrame();
		PsyBlock block = mPsyRegular.getSessionParams().getBlocks().get(blockNumber);
		ret.setFrameType(PsyFrameTypeEnum.BLANK);
		int randomMS = mRandom.nextInt(mPsyRegular.getSessionParams().getRandisi() + 1);
		// Sum of the block's inter-trial gap, the session pre-gap and a random 0..randisi ms
		// jitter.
		int totalDelay = block.getInterisi() + mPsyRegular.getSessionParams().getPreisi() + randomMS;
		ret.setDisplayTime(totalDelay);
		return ret;
	}

	public PsyEngineFrame createAnswerFrame()
	{
		PsyEngineFrame ret = new PsyEngineFrame();
		// isFirstSecondSegment is the negation of isYesNoSegment, so exactly one answer type is
		// set.
		if(isYesNoSegment())
		{
			ret.setFrameType(PsyFrameTypeEnum.ANSWER_YES_NO);
		}
		if(isFirstSecondSegment())
		{
			ret.setFrameType(PsyFrameTypeEnum.ANSWER_FIRST_SECOND);
		}
		return ret;
	}
	
	// -------------------------------------------------------------------------
	
	private PsyImage getPsyImage(int key)
	{
		// A null lookup is turned into InvalidParameterException carrying the key, so a missing
		// image fails here rather than later while drawing.
		PsyImage image = mPsyRegular.getSessionImages().getImagesByKeyAtt().get(key);
		if(image == null)
		{
			// debug info within the exception
			throw new InvalidParameterException("Image cannot be fetched, key not found, key: " + key);
		}
		return image;
	}

	private Point getCenterPoint()
	{
		return mCenter;
	}

	
	private void addCenteredCircle(PsyEngineFrame frame, PsyRegular regular)
	{
		int key = regular.getSessionParams().getCircleKey();
		PsyImage image = getPsyImage(key);
		Bitmap circle = mFramesBuilderUtils.createFixationRing(image, mDPI);
		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(circle);
		Point leftTop = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(circle), getCenterPoint());
		sprite.setLeftTop(leftTop);
		frame.getSprites().add(sprite);
	}

	private void addCrosses(PsyEngineFrame ret)
	{
		// e.g. DPI 320 gives 192 px, putting the crosses at center minus (192, 192) and center
		// plus (192, 192).
		int crossDistance = (int)(CROSS_DISTANCE_RATIO * mDPI);
		Point crossLeft = new Point(mCenter.x - crossDistance, mCenter.y - crossDistance);
		Point crossRight = new Point(mCenter.x + crossDistance, mCenter.y + crossDistance);

		PsyImage crossPsyImage = getPsyImage(mPsyRegular.getSessionParams().getCrossKey());
		// One bitmap is built and shared by both cross sprites.
		Bitmap crossBitmap = mFramesBuilderUtils.createCross(crossPsyImage, mDPI);
		
		// cross left
		PsyEngineSprite crossLeftSprite = new PsyEngineSprite();
		crossLeftSprite.setImage(crossBitmap);
		Point leftTop = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(crossBitmap), crossLeft);
		crossLeftSprite.setLeftTop(leftTop);
		ret.getSprites().add(crossLeftSprite);

		// cross right
		PsyEngineSprite crossRightSprite = new PsyEngineSprite();
		crossRightSprite.setImage(crossBitmap);
		leftTop = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(crossBitmap), crossRight);
		crossRightSprite.setLeftTop(leftTop);
		ret.getSprites().add(crossRightSprite);
	}

	private void addTFlankers(PsyEngineFrame frame, PsyBlock block)
	{
		int flankerDistance = block.getNDist();
		int jitter = block.getJitter();
		int key = block.getCrowdKey();
		int num = block.getNNumX();
		PsyImage psyImage = getPsyImage(key);
		Bitmap gabor = mFramesBuilderUtils.createGabor(psyImage, mDPI, block.getTSigma(), block.getTGor());
		// The matrix layout, jitter and the final flag are handled by
		// PsyEngineFramesBuilderUtils.addMatrix.
		mFramesBuilderUtils.addMatrix(frame, num, flankerDistance, jitter, gabor, mCenter, false);
	}

	private void addVModeFlankers(PsyEngineFrame frame, PsyBlock block)
	{
		int flankerDistanceX = block.getVDistX();
		int flankerDistanceY = block.getVDistY();
		// The two points mirror each other through the center along the (VDistX, VDistY) offset.
		Point topLeft = new Point(mCenter.x + flankerDistanceX, mCenter.y + flankerDistanceY);
		Point bottomRight = new Point(mCenter.x - flankerDistanceX, mCenter.y - flankerDistanceY);
		int key = block.getFlankerVKey();

		addTwoFlankers(frame, topLeft, bottomRight, key, block);
	}

	private void addBModeFlankers(PsyEngineFrame frame, PsyBlock block)
	{
		int flankerDistanceX = block.getMDistX();
		int flankerDistanceY = block.getMDistY();
		// Uses the M-mode distances with X and Y swapped and one sign flipped, turning the M-mode
		// pair 90 degrees: with MDistX 100 and MDistY 0, M flankers sit at center ±100 on x and B
		// flankers at center ∓100 on y.
		Point topRight = new Point(mCenter.x + flankerDistanceY, mCenter.y - flankerDistanceX);
		Point bottomLeft = new Point(mCenter.x - flankerDistanceY, mCenter.y + flankerDistanceX);
		int key = block.getFlankerMKey();

		addTwoFlankers(frame, topRight, bottomLeft, key, block);
	}

	private void addMModeFlankers(PsyEngineFrame frame, PsyBlock block)
	{
		int flankerDistanceX = block.getMDistX();
		int flankerDistanceY = block.getMDistY();
		Point topLeft = new Point(mCenter.x + flankerDistanceX, mCenter.y + flankerDistanceY);
		Point bottomRight = new Point(mCenter.x - flankerDistanceX, mCenter.y - flankerDistanceY);
		int key = block.getFlankerMKey();

		addTwoFlankers(frame, topLeft, bottomRight, key, block);
	}
	
	private void addTwoFlankers(PsyEngineFrame frame, Point leftTop, Point rightBottom, int key, PsyBlock block)
	{
		PsyImage psyImage = getPsyImage(key);
		// Flankers reuse the block's target sigma and orientation, so they match the target's
		// Gabor parameters.
		Bitmap flanker = mFramesBuilderUtils.createGabor(psyImage, mDPI, block.getTSigma(), block.getTGor());
		// Stores the generated bitmap back on the image entry in the session image table.
		psyImage.setBitmap(flanker);
		
		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(flanker);
		Point point = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(flanker), leftTop);
		sprite.setLeftTop(point);
		frame.getSprites().add(sprite);

		// The second sprite reuses the same bitmap, centred on the mirrored point.
		sprite = new PsyEngineSprite();
		sprite.setImage(flanker);
		point = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(flanker), rightBottom);
		sprite.setLeftTop(point);
		frame.getSprites().add(sprite);
	}

	
	private void addTarget(PsyEngineFrame frame, PsyBlock block, int targetLevel)
	{
		// create gabor
		PsyTarget target = block.getTargets().get(targetLevel);
		if(target == null)
		{
			throw new InvalidParameterException("Target was not found, target level: " + targetLevel);
		}
		PsyImage psyImage = getPsyImage(target.getKey());
		Bitmap gabor = mFramesBuilderUtils.createGabor(psyImage, mDPI, block.getTSigma(), block.getTGor());
		
		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(gabor);
		// The target Gabor is centred on mCenter, the same point as the fixation ring.
		Point leftTop = mVisualUtils.getLeftTopPoint(mVisualUtils.getCenterOfImage(gabor), getCenterPoint());
		sprite.setLeftTop(leftTop);
		frame.getSprites().add(sprite);
	}


	private boolean isYesNoSegment()
	{
		return mSegment == PsySegmentEnum.YES_NO;
	}
	
	private boolean isFirstSecondSegment()
	{
		return !isYesNoSegment();
	}
}
