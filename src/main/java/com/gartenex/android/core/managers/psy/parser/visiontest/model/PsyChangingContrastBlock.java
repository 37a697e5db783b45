/*
 * Holds an ordered, growable list of integer contrast values that callers fill through the
 * returned list and that prints as a comma-separated string.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import java.util.ArrayList;
import java.util.List;

public class PsyChangingContrastBlock
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private List<Integer> mContrasts;


    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyChangingContrastBlock()
    {
        // Created up front so getContrasts never returns null; with no setter, entries can only be
        // added through the list this getter hands out.
        mContrasts = new ArrayList<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public List<Integer> getContrasts()
    {
        // Returns the live list, not a copy, so anything added or removed by the caller changes
        // this block directly.
        return mContrasts;
    }

    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {
        // Every element is followed by ", ", including the last one: contrasts 10 and 20 print as
        // "10, 20, ", and an empty list prints as "".
        String output = "";

        for (Integer contrast : mContrasts)
        {
            output += contrast + ", ";
        }

        return output;
    }
}
