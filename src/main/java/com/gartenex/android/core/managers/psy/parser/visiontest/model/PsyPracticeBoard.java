package com.gartenex.android.core.managers.psy.parser.visiontest.model;

/**
 * Stores two integer keys, one for a cross and one for a circle, which both start at 0 and are
 * printed on two labelled lines.
 */
public class PsyPracticeBoard
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private int mCrossKey;
    private int mCircleKey;


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public int getCrossKey()
    {
        // Returns 0 if setCrossKey has never been called.
        return mCrossKey;
    }

    public void setCrossKey(int crossKey)
    {
        mCrossKey = crossKey;
    }

    public int getCircleKey()
    {
        // Returns 0 if setCircleKey has never been called.
        return mCircleKey;
    }

    public void setCircleKey(int circleKey)
    {
        mCircleKey = circleKey;
    }


    @Override
    public String toString()
    {
        // With a cross key of 3 and a circle key of 7, the output is "CrossKey: 3\nCircleKey: 7",
        // with no trailing newline.
        String output = "CrossKey: " + mCrossKey;
        output += "\nCircleKey: " + mCircleKey;

        return output;
    }
}
