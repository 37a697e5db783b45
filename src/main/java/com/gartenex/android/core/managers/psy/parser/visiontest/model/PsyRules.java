/*
 * Holds every PsyRule indexed by its integer id in a SparseArray that is created empty and filled
 * by callers through the getter.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.util.SparseArray;

public class PsyRules
{
    // ============================================================================================
    // Fields
    // ============================================================================================
    SparseArray<PsyRule> mRulesById;


    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyRules()
    {
        // Created here so getRulesById never returns null.
        mRulesById = new SparseArray<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================


    public SparseArray<PsyRule> getRulesById()
    {
        // Returns the live SparseArray; putting a rule under an id that is already present
        // replaces the earlier rule.
        return mRulesById;
    }
}
