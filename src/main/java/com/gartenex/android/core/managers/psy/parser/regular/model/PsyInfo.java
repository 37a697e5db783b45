/*
 * Holds the session's segment type and maps segment names read as text onto a fixed enum, with
 * UNKNOWN as the fallback.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import android.text.TextUtils;

public class PsyInfo 
{
	public enum PsySegmentEnum
	{
		UNKNOWN("Unknown"),
		YES_NO("YesNo"),
		NORMAL("Normal"),
		CROSS("Cross"),
		OVERLAY("Overlay"),
		CROWD("Crowd");
		
		private String mSegmentName;
		
		private PsySegmentEnum(String segmentName)
		{
			mSegmentName = segmentName;
		}
		
		@Override
		public String toString()
		{
			return mSegmentName;
		}
		
		/**
		 * Matches against each display name ignoring case, so "yesno" or "YESNO" give YES_NO.
		 * Null, empty or unmatched text gives UNKNOWN, never null.
		 */
		public static PsySegmentEnum fromString(String segmentName)
		{
			if(!TextUtils.isEmpty(segmentName))
			{
				for(PsySegmentEnum segment : PsySegmentEnum.values())
				{
					if(segmentName.equalsIgnoreCase(segment.toString()))
						return segment;
				}
			}
			return UNKNOWN;
		}
	};
	
	private PsySegmentEnum mSegment;
	
	public void setSegment(PsySegmentEnum segment)
	{
		mSegment = segment;
	}
	
	public PsySegmentEnum getSegment()
	{
		return mSegment;
	}
	
	@Override
	public String toString()
	{
		return "segment: " + mSegment;
	}

}
