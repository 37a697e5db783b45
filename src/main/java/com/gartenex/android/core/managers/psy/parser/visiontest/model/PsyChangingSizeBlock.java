/*
 * Holds an ordered list of integer sizes together with one contrast value; callers fill the sizes
 * through the returned list and set the contrast separately.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import java.util.ArrayList;
import java.util.List;

public class PsyChangingSizeBlock
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private List<Integer> mSizes;
    /**
     * Stays 0 until setContrast is called, since nothing else in this class assigns it.
     */
    private int mContrast;


    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyChangingSizeBlock()
    {
        // Created up front so getSizes never returns null; sizes are added only through the list
        // returned by that getter, as there is no setter.
        mSizes = new ArrayList<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public List<Integer> getSizes()
    {
        // Hands out the live list, so changes made by the caller are stored in this block.
        return mSizes;
    }


    public int getContrast()
    {
        return mContrast;
    }


    public void setContrast(int contrast)
    {
        mContrast = contrast;
    }


    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {
        // Only the sizes are printed, and the contrast is left out; each size gets a trailing ",
        // ", so sizes 4 and 8 print as "4, 8, ", and no sizes print as "".
        String output = "";

        for (Integer size : mSizes)
        {
            output += size + ", ";
        }

        return output;
    }
}
