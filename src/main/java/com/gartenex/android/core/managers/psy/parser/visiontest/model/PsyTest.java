/*
 * Describes one test as a type plus a set of numeric parameters, each set and read through plain
 * accessors. The nested type enum turns the text tokens "ChangeBySize" and "ChangeByContrast" into
 * constants, ignoring case, and returns null for anything else. toString prints a labelled subset
 * of the fields, one per line.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.text.TextUtils;

public class PsyTest
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private PsyTestTypeEnum mType;
    /**
     * The number and the original number are two independent ints, and each one is used as the key
     * of its own index in PsyETestData.
     */
    private int mNumber;
    private int mOriginalNumber;
    private int mContrast;
    private boolean mCrowded;
    /**
     * The only floating-point parameter; like the rest, it starts at 0 until it is set.
     */
    private float mDeltaRatio;
    private int mInitialFrame;
    private int mSize;
    private int mTdu;
    private int mNnumx;
    private int mStairrev;
    private int mStairskip;
    /**
     * Holds only the id as an int, not a rule object, so finding the matching rule is up to the
     * caller; it is 0 when unset.
     */
    private int mRuleId;

    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public PsyTestTypeEnum getType()
    {
        return mType;
    }

    public void setType(PsyTestTypeEnum type)
    {
        mType = type;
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

    public int getContrast()
    {
        return mContrast;
    }

    public void setContrast(int contrast)
    {
        mContrast = contrast;
    }


    public boolean isCrowded()
    {
        return mCrowded;
    }

    public void setCrowded(boolean crowded)
    {
        mCrowded = crowded;
    }

    public float getDeltaRatio()
    {
        return mDeltaRatio;
    }

    public void setDeltaRatio(float deltaRatio)
    {
        mDeltaRatio = deltaRatio;
    }

    public int getInitialFrame()
    {
        return mInitialFrame;
    }

    public void setInitialFrame(int initialFrame)
    {
        mInitialFrame = initialFrame;
    }

    public int getSize()
    {
        return mSize;
    }


    public void setSize(int size)
    {
        mSize = size;
    }


    public int getTdu()
    {
        return mTdu;
    }


    public void setTdu(int tdu)
    {
        mTdu = tdu;
    }


    public int getNnumx()
    {
        return mNnumx;
    }


    public void setNnumx(int nnumx)
    {
        mNnumx = nnumx;
    }


    public int getStairrev()
    {
        return mStairrev;
    }


    public void setStairrev(int stairrev)
    {
        mStairrev = stairrev;
    }


    public int getStairskip()
    {
        return mStairskip;
    }


    public void setStairskip(int stairskip)
    {
        mStairskip = stairskip;
    }


    public int getRuleId()
    {
        return mRuleId;
    }

    public void setRuleId(int ruleId)
    {
        mRuleId = ruleId;
    }


    // ============================================================================================
    // Others
    // ============================================================================================


    @Override
    public String toString()
    {
        String output = "";

        // mTdu, mNnumx and mStairskip are not printed, so a dump of two tests that differ only in
        // those fields looks identical.
        output += "Type: " + mType;
        output += "\nNumber: " + mNumber;
        output += "\nOrignialNumber: " + mOriginalNumber;
        output += "\nContrast: " + mContrast;
        output += "\nSize: " + mSize;
        output += "\nCrowded: " + mCrowded;
        output += "\nDeltaRatio: " + mDeltaRatio;
        output += "\nInitialFrame: " + mInitialFrame;

        output += "\nStairrev: " + mStairrev;

        output += "\nRuleId: " + mRuleId;

        return output;
    }

    // ============================================================================================
    // ENUMS
    // ============================================================================================

    public enum PsyTestTypeEnum
    {
        /**
         * Each token is written in mixed case, and toString returns it unchanged, so printing a
         * test shows "ChangeBySize" rather than the constant name.
         */
        CHANGE_BY_SIZE("ChangeBySize"),
        CHANGE_BY_CONTRAST("ChangeByContrast");


        private String mTypeName;


        private PsyTestTypeEnum(String type)
        {
            mTypeName = type;
        }


        @Override
        public String toString()
        {
            return mTypeName;
        }


        /**
         * Null or "" returns null before the loop runs; otherwise the input is compared with each
         * token, ignoring case, so "changebysize" gives CHANGE_BY_SIZE and "ChangeBySpeed" gives
         * null.
         */
        public static PsyTestTypeEnum fromString(String type)
        {
            if (!TextUtils.isEmpty(type))
            {
                for (PsyTestTypeEnum ptte : PsyTestTypeEnum.values())
                {
                    if (type.equalsIgnoreCase(ptte.toString()))
                    {
                        return ptte;
                    }
                }
            }

            return null;
        }
    }
}
