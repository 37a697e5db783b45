/*
 * Holds the parsed settings of one vision test: its type, parameters for the CS and RT variants,
 * session and login ids, and a set of nested models. The nested models and the transitions list
 * are created when the object is built and are exposed only through getters, so callers fill them
 * in place rather than replacing them. Scalar fields go through plain setters. toString joins most
 * fields, nested models included, into a multi-line dump whose nested parts come from each model's
 * own toString.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.text.TextUtils;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorials;

import java.util.ArrayList;
import java.util.List;

public class PsyVisionTest
{
	/**
	 * Each constant carries the string that toString returns and fromString matches against.
	 */
	public enum PsyVTTypeEnum
	{
		ETEST( "ETest" ),
		CS( "CS" ),
		RT( "RT" ),
		NONE( "None" );

		private String mVtTypeName;

		PsyVTTypeEnum( String name )
		{
			mVtTypeName = name;
		}

		@Override
		public String toString()
		{
			return mVtTypeName;
		}

		/**
		 * Matching ignores case, so "etest" and "ETEST" both give ETEST and "none" gives NONE.
		 * Null, empty or unknown input yields null rather than NONE, so callers must handle null.
		 */
		public static PsyVTTypeEnum fromString( String name )
		{
			if( !TextUtils.isEmpty( name ))
			{
				for( PsyVTTypeEnum type : values() )
				{
					if( name.equalsIgnoreCase( type.toString() ))
					{
						return type;
					}
				}
			}
			return null;
		}
	}

    /**
     * Stays null until setVTType is called, because nothing here defaults it to NONE.
     */
    private PsyVTTypeEnum mVTType;

	/**
	 * These CS levels are not included in toString.
	 */
	private float mCSLevel1;
	private float mCSLevel2;

	/**
	 * Every RT field is printed by toString.
	 */
	private float mRTDeltaRatio;
	private int mRTnnmumx;
	private boolean mRTCrowded;
	private boolean mRTFirstTime;

    private int mSessionId;
	private int mLoginId;

    /**
     * mTotalBlocks is kept here but left out of toString.
     */
    private int mTotalBlocks;
    private int mVTSize;
	private int mVTMaxSize;
	private int mRTSize;
	private int mRTContrast;

    /**
     * The nested models have no setters, so the same instances live as long as this object and are
     * filled through their getters.
     */
    private PsyETestData mETestData = new PsyETestData();
	private List<PsyTransitions> mTransitions = new ArrayList<PsyTransitions>();


	private PsyChangingSizeBlock mChangingSizeBlock = new PsyChangingSizeBlock();
    private PsyChangingContrastBlock mChangingContrastBlock = new PsyChangingContrastBlock();

    private PsyConvertSize2Thr mConvertSize2Thr = new PsyConvertSize2Thr();
    private PsySessionImages mSessionImages = new PsySessionImages();
    private PsyPracticeBoard mPracticeBoard = new PsyPracticeBoard();

	/**
	 * Tutorials and rules are not part of the toString dump.
	 */
	private PsyTutorials mTutorials = new PsyTutorials();
	private PsyRules mRules = new PsyRules();



    public PsyTutorials getTutorials()
{
    return mTutorials;
}

    /**
     * Returns the live list rather than a copy, so adding to it changes this object.
     */
    public List<PsyTransitions> getTransitions()
{
    return mTransitions;
}

    public PsySessionImages getSessionImages()
{
    return mSessionImages;
}

    public PsyETestData getETestData()
{
    return mETestData;
}

    public PsyChangingSizeBlock getChangingSizeBlock()
{
    return mChangingSizeBlock;
}

    public PsyChangingContrastBlock getChangingContrastBlock()
{
    return mChangingContrastBlock;
}

    public PsyConvertSize2Thr getConvertSize2Thr()
{
    return mConvertSize2Thr;
}

    public PsyVTTypeEnum getVTType()
{
    return mVTType;
}

    public void setVTType( PsyVTTypeEnum _vtType )
{
    mVTType = _vtType;
}

    public int getVTSize()
{
    return mVTSize;
}

    public void setVTSize( int _vtSize )
{
    mVTSize = _vtSize;
}

    public int getVTMaxSize()
{
    return mVTMaxSize;
}

	public void setVTMaxSize( int _vtMaxSize )
	{
		mVTMaxSize = _vtMaxSize;
	}

	public int getRTSize()
	{
		return mRTSize;
	}

	public void setRTSize( int _size )
	{
		mRTSize = _size;
	}

	public int getRTContrast()
	{
		return mRTContrast;
	}

	public void setRTContrast( int _contracts )
	{
		mRTContrast = _contracts;
	}

    public float getCSLevel1()
{
    return mCSLevel1;
}

    public void setCSLevel1( float _value )
{
    mCSLevel1 = _value;
}

    public float getCSLevel2()
{
    return mCSLevel2;
}

    public void setCSLevel2( float _value )
{
    mCSLevel2 = _value;
}

    public PsyPracticeBoard getPracticeBoard()
{
    return mPracticeBoard;
}

	public int getSessionId()
	{
		return mSessionId;
	}

	public void setSessionId( int _id )
	{
		mSessionId = _id;
	}

	public int getLoginId()
	{
		return mLoginId;
	}

	public void setLoginId( int _id )
	{
		mLoginId = _id;
	}

	public void setTotalBlocks( int _v )
	{
		mTotalBlocks = _v;
	}

	public int getTotalBlocks()
	{
		return mTotalBlocks;
	}


    public PsyRules getRules()
{
    return mRules;
}

	public boolean isRTCrowded()
	{
		return mRTCrowded;
	}

	public void setRTCrowded( boolean _crowded )
	{
		mRTCrowded = _crowded;
	}

	public float getRTDeltaRatio()
	{
		return mRTDeltaRatio;
	}

	public void setRTDeltaRatio( float _deltaRatio )
	{
		mRTDeltaRatio = _deltaRatio;
	}

	public void setRTFirstTime( boolean _firstTime )
	{
		mRTFirstTime = _firstTime;
	}

	public int getRTnnmumx()
	{
		return mRTnnmumx;
	}

	public void setRTnnmumx( int _nnmumx )
	{
		mRTnnmumx = _nnmumx;
	}

	public boolean isRTFirstTime()
	{
		return mRTFirstTime;
	}

	@Override
	public String toString()
	{
		// Nested objects contribute through their own toString. A null mVTType prints as "null"
		// under Java string concatenation, and the transitions list prints in the bracketed list
		// form.
		String result = "";

		result += "vtType: " + mVTType;
		result += "\nVTSize: " + mVTSize;
		result += "\nVTMaxSize: " + mVTMaxSize;
		result += "\nRTSize: " + mRTSize;
		result += "\nRTContrast: " + mRTContrast;
		result += "\nRTCrowded: " + mRTCrowded;
		result += "\nRTDeltaRatio: " + mRTDeltaRatio;
		result += "\nRTFirstTime: " + mRTFirstTime;
		result += "\nRTnnumx: " + mRTnnmumx;
		result += "\nTRANSITIONS:\n" + mTransitions.toString();
		result += "\nETEST DATA:\n" + mETestData.toString();
		result += "\nCHANGING SIZE BLOCK:\n" + mChangingSizeBlock.toString();
		result += "\nCHANGING CONTRAST BLOCK:\n" + mChangingContrastBlock.toString();
		result += "\nCONVERT SIZE 2 Thr:\n" + mConvertSize2Thr.toString();
		result += "\nSESSION IMAGES:\n" + mSessionImages.toString();
		result += "\nPRACTICE BOARD:\n" + mPracticeBoard.toString();
		result += "\nsession id: " + mSessionId;
		result += "\nlogin id: " + mLoginId;

		return result;
	}

}
