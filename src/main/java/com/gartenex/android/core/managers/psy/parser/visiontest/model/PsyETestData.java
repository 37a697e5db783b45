/*
 * Gathers the parsed tests under three separate indexes, together with a set of integer settings
 * that are each read and written through plain accessors. The three collections are created empty
 * in the constructor and handed out live, so whoever fills them decides what goes where. This
 * class never copies an entry from one index to another, so a test that is meant to be found by
 * number, by original number and by type has to be put into each index separately. The integer
 * settings start at 0 and keep that value until their setters are called.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class PsyETestData
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private SparseArray<PsyTest> mTestsByNum;
    /**
     * Keyed by the value the caller chooses for the test's original number, which is kept apart
     * from mTestsByNum so that both kinds of numbering can be looked up.
     */
    private SparseArray<PsyTest> mTestsByOriginalNum;
    /**
     * Keyed by the test-type enum, so there is at most one test per type; putting a second test
     * under the same type replaces the first.
     */
    private Map<PsyTest.PsyTestTypeEnum, PsyTest> mTestsByType;

    /**
     * Like every int setting below, this is 0 until its setter runs.
     */
    private int mTotal;
    private int mTopTouch;
    private int mBottomTouch;
    private int mLeftTouch;
    private int mRightTouch;
    private int mFixdu1st;
    private int mPreisi;
    private int mRandisi;
    private int mStair;
    private int mStairovflows;
    private int mStairunflws;
    private int mMax_trials;
    private int mTimeBeforeTrial;
    private int mTimeBefore1stTrial;


    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyETestData()
    {
        // All three indexes are created here so their getters never return null and callers can
        // add entries right away.
        mTestsByNum = new SparseArray<>();
        mTestsByOriginalNum = new SparseArray<>();
        mTestsByType = new HashMap<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public SparseArray<PsyTest> getTestsByNum()
    {
        // Returns the live SparseArray; toString prints the tests from this index only.
        return mTestsByNum;
    }

    public SparseArray<PsyTest> getTestsByOriginalNum()
    {
        return mTestsByOriginalNum;
    }

    /**
     * Returns the live map; since the keys are enum constants, there can be at most two entries.
     */
    public Map<PsyTest.PsyTestTypeEnum, PsyTest> getTestsByType()
    {
        return mTestsByType;
    }

    public int getTotal()
    {
        return mTotal;
    }

    public void setTotal(int total)
    {
        mTotal = total;
    }

    public int getTopTouch()
    {
        return mTopTouch;
    }

    public void setTopTouch(int topTouch)
    {
        mTopTouch = topTouch;
    }

    public int getBottomTouch()
    {
        return mBottomTouch;
    }

    public void setBottomTouch(int bottomTouch)
    {
        mBottomTouch = bottomTouch;
    }

    public int getRightTouch()
    {
        return mRightTouch;
    }

    public void setRightTouch(int rightTouch)
    {
        mRightTouch = rightTouch;
    }

    public int getLeftTouch()
    {
        return mLeftTouch;
    }

    public void setLeftTouch(int leftTouch)
    {
        mLeftTouch = leftTouch;
    }

    public int getFixdu1st()
    {
        return mFixdu1st;
    }

    public void setFixdu1st(int fixdu1st)
    {
        mFixdu1st = fixdu1st;
    }

    public int getPreisi()
    {
        return mPreisi;
    }

    public void setPreisi(int preisi)
    {
        mPreisi = preisi;
    }

    public int getRandisi()
    {
        return mRandisi;
    }

    public void setRandisi(int randisi)
    {
        mRandisi = randisi;
    }

    public int getStair()
    {
        return mStair;
    }

    public void setStair(int stair)
    {
        mStair = stair;
    }

    public int getStairovflows()
    {
        return mStairovflows;
    }

    public void setStairovflows(int stairovflows)
    {
        mStairovflows = stairovflows;
    }

    public int getStairunflws()
    {
        return mStairunflws;
    }

    public void setStairunflws(int stairunflws)
    {
        mStairunflws = stairunflws;
    }


    public int getMax_trials()
    {
        return mMax_trials;
    }


    public void setMax_trials(int max_trials)
    {
        mMax_trials = max_trials;
    }


    public int getTimeBeforeTrial()
    {
        return mTimeBeforeTrial;
    }


    public void setTimeBeforeTrial(int timeBeforeTrial)
    {
        mTimeBeforeTrial = timeBeforeTrial;
    }


    public int getTimeBefore1stTrial()
    {
        return mTimeBefore1stTrial;
    }


    public void setTimeBefore1stTrial(int timeBefore1stTrial)
    {
        mTimeBefore1stTrial = timeBefore1stTrial;
    }


    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {
        // The touch values are printed in left, right, top, bottom order, which differs from the
        // order the fields are declared in.
        String output = "LeftTouch: " + mLeftTouch;
        output += "\nRightTouch: " + mRightTouch;
        output += "\nTopTouch: " + mTopTouch;
        output += "\nBottomTouch: " + mBottomTouch;

        output += "\nFixdu1st: " + mFixdu1st;
        output += "\nPreisi: " + mPreisi;
        output += "\nRandisi: " + mRandisi;

        output += "\nStair: " + mStair;
        output += "\nStairovflows: " + mStairovflows;
        output += "\nStairunflws: " + mStairunflws;

        output += "\nMax_trials: " + mMax_trials;
        output += "\nTime_before_trial: " + mTimeBeforeTrial;
        output += "\nTime_before_1_st_trial: " + mTimeBefore1stTrial;

        int key;

        // SparseArray keeps its keys sorted, so walking from index 0 to size() - 1 with keyAt
        // prints the tests by ascending number; keys 5, 2 and 9 come out in the order 2, 5, 9.
        for (int i = 0; i < mTestsByNum.size(); i++)
        {
            key = mTestsByNum.keyAt(i);
            // The key comes from keyAt, so get finds the same entry that valueAt(i) would return.
            PsyTest test = mTestsByNum.get(key);

            output += "\nTEST " + key + ":\n";
            output += test.toString();
        }

        return output;
    }
}
