/*
 * Holds one displayed step of a trial: its type, how long it is shown in milliseconds, and the
 * sprites drawn in it. The sprite list is created empty and getSprites returns the live list, so
 * builders add sprites to it in place.
 */
package com.gartenex.android.core.engine.business;

import java.util.ArrayList;
import java.util.List;

public class PsyEngineFrame {
	public enum PsyFrameTypeEnum {
	    FIXATION, DYNAMIC, BLANK, TARGET, ANSWER_YES_NO, ANSWER_FIRST_SECOND, ANSWER_TOP_BOTTOM_LEFT_RIGHT, ANSWER_RIGHT_LEFT
    };
    
	private List<PsyEngineSprite>		mSprites;
	/**
	 * Milliseconds; stays 0 until setDisplayTime is called.
	 */
	private int							mDisplayTimeMS;
	private PsyFrameTypeEnum 			mFrameType;
	
	public PsyEngineFrame() {
		mSprites = new ArrayList<PsyEngineSprite>();
	}
	
	public List<PsyEngineSprite> getSprites() {
		return mSprites;
	}

	public int getDisplayTime() {
		return mDisplayTimeMS;
	}

	public void setDisplayTime(int displayTimeMS) {
		mDisplayTimeMS = displayTimeMS;
	}

	public void setFrameType(PsyFrameTypeEnum frameType) {
		mFrameType = frameType;
	}

	public PsyFrameTypeEnum getFrameType() {
		return mFrameType;
	}
	
	@Override
	public String toString() {
		String infoString;

		infoString = "Frame Type: " + mFrameType + "\n";
		infoString += "DisplayTimeMS: " + mDisplayTimeMS;

		// Sprites are numbered from 1 in list order, each under its own header line.
		int spriteNumber = 1;
		for (PsyEngineSprite sprite : mSprites) {
			infoString += "\nSPRITE " + spriteNumber++ + "\n";
			infoString += sprite.toString();
		}
		return infoString;
	}
}
