/*
 * Holds an ordered list of float values that callers fill through the returned list and that
 * prints as a comma-separated string.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import java.util.ArrayList;
import java.util.List;

public class PsyConvertSize2Thr
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private List<Float> mValues;


    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyConvertSize2Thr()
    {
        // Created up front so getValues never returns null; with no setter, this list is the only
        // one the object ever holds.
        mValues = new ArrayList<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public List<Float> getValues()
    {
        // Returns the live list, so values added by the caller are stored directly in this object.
        return mValues;
    }

    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {
        String output = "";

        for (Float value : mValues)
        {
            // Float values are printed in Java's default float text, and each one is followed by
            // ", ": values 1.5 and 2.0 give "1.5, 2.0, ".
            output += value + ", ";
        }

        return output;
    }
}
