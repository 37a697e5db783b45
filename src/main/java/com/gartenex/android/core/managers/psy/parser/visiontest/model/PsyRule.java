/*
 * Describes one rule by an integer id, a rule type, a condition type, a maximum iteration count
 * and a flag for ending on completion. Each of the two nested enums turns a text token into a
 * constant through a case-insensitive fromString, which returns null when the token is empty or
 * unknown.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.text.TextUtils;

/**
 * Rule Entity.
 */
public class PsyRule
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private int mId;
    /**
     * Stays null until setRuleType is called; it is also null if it was set from a fromString call
     * that found no match.
     */
    private PsyRuleTypeEnum mRuleType;

    /**
     * Stays null until it is set, in the same way as mRuleType.
     */
    private PsyRuleIFTypeEnum mIfType;
    /**
     * An int that starts at 0; this class stores it but does not check or use it.
     */
    private int mMaxIterations;
    /**
     * Starts as false until setTerminateOnComplete is called.
     */
    private boolean mTerminateOnComplete;


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public PsyRuleTypeEnum getRuleType()
    {
        return mRuleType;
    }

    public void setRuleType(PsyRuleTypeEnum ruleType)
    {
        mRuleType = ruleType;
    }

    public PsyRuleIFTypeEnum getIfType()
    {
        return mIfType;
    }

    public void setIfType(PsyRuleIFTypeEnum ifType)
    {
        mIfType = ifType;
    }

    public int getMaxIterations()
    {
        return mMaxIterations;
    }

    public void setMaxIterations(int maxIterations)
    {
        mMaxIterations = maxIterations;
    }

    public boolean isTerminateOnComplete()
    {
        return mTerminateOnComplete;
    }

    public void setTerminateOnComplete(boolean terminateOnComplete)
    {
        mTerminateOnComplete = terminateOnComplete;
    }


    // ============================================================================================
    // Inner classes
    // ============================================================================================

    public enum PsyRuleTypeEnum
    {
        /**
         * The only constant, so "repeat" is the only token fromString accepts.
         */
        REPEAT("repeat");

        private String mTypeName;

        /**
         * Stores the text token that toString returns and that fromString matches against.
         */
        private PsyRuleTypeEnum(String type)
        {
            mTypeName = type;
        }

        @Override
        public String toString()
        {
            return mTypeName;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty, so either input returns null without
         * the loop running. Matching ignores case against each constant's token, so "Repeat" and
         * "REPEAT" both give REPEAT, while "loop" falls through to null. Callers must therefore
         * handle a null result.
         */
        public static PsyRuleTypeEnum fromString(String ruleType)
        {
            if (!TextUtils.isEmpty(ruleType))
            {
                for (PsyRuleTypeEnum prte : PsyRuleTypeEnum.values())
                {
                    if (ruleType.equalsIgnoreCase(prte.toString()))
                    {
                        return prte;
                    }
                }
            }

            return null;
        }
    }


    public enum PsyRuleIFTypeEnum
    {
        /**
         * The only constant, so "overflow" is the only condition token that fromString recognises.
         */
        OVERFLOW("overflow");

        private String mTypeName;

        private PsyRuleIFTypeEnum(String type)
        {
            mTypeName = type;
        }


        @Override
        public String toString()
        {
            return mTypeName;
        }

        /**
         * Works like PsyRuleTypeEnum.fromString: null or "" returns null, "OVERFLOW" matches
         * without regard to case, and any other text returns null.
         */
        public static PsyRuleIFTypeEnum fromString(String ruleIFType)
        {
            if (!TextUtils.isEmpty(ruleIFType))
            {
                for (PsyRuleIFTypeEnum prifte : PsyRuleIFTypeEnum.values())
                {
                    if (ruleIFType.equalsIgnoreCase(prifte.toString()))
                    {
                        return prifte;
                    }
                }
            }

            return null;
        }
    }
}
