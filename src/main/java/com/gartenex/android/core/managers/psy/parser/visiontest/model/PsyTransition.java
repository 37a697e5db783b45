/*
 * Holds one transition as a source number, a target number, a float value and an integer condition
 * value, all defaulting to 0, and prints them as four labelled lines.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

/**
 * Transition Entity.
 */
public class PsyTransition
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private int mFrom;
    /**
     * Together with mFrom, this is an int; PsyTransitions groups transitions by their mFrom value.
     */
    private int mTo;
    /**
     * The only float field, so it prints with a decimal point even when it is whole: 2 prints as
     * "2.0".
     */
    private float mWith;
    /**
     * An int that starts at 0 until setIF is called.
     */
    private int mIF;


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public int getFrom()
    {
        return mFrom;
    }

    public void setFrom(int from)
    {
        mFrom = from;
    }

    public int getTo()
    {
        return mTo;
    }

    public void setTo(int to)
    {
        mTo = to;
    }

    public float getWith()
    {
        return mWith;
    }

    public void setWith(float with)
    {
        mWith = with;
    }

    public int getIF()
    {
        return mIF;
    }

    public void setIF(int IF)
    {
        mIF = IF;
    }

    @Override
    public String toString()
    {
        // From 1, to 4, with 0.5 and if 0 give "From: 1\nTo: 4\nWith: 0.5\nIf: 0".
        String output = "From: " + mFrom;
        output += "\nTo: " + mTo;
        output += "\nWith: " + mWith;
        output += "\nIf: " + mIF;

        return output;
    }
}
