/*
 * Keeps the transitions twice, once as a flat list and once grouped by source number, along with a
 * number, an age range and an entry point. Both collections are created empty and handed out live,
 * and nothing here keeps them in step. A caller adding a transition has to append it to the list
 * and also to the bucket for its source, creating that bucket if it does not exist yet.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Transitions Entity: the transitions as a list and grouped by their source.
 */
public class PsyTransitions
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    private List<PsyTransition> mTransitionsList;
    /**
     * Each key maps to a List that callers create themselves; get on a source with no bucket
     * returns null, not an empty list.
     */
    private SparseArray<List<PsyTransition>> mTransitionsByFrom;
    /**
     * mAgeMin and mAgeMax are stored as given, and their order is not checked.
     */
    private int mAgeMin;
    private int mAgeMax;
    private int mNumber;
    /**
     * Stored only; toString does not print it.
     */
    private int mEntryPoint;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsyTransitions()
    {
        // Both collections are created here so their getters never return null.
        mTransitionsList = new ArrayList<>();
        mTransitionsByFrom = new SparseArray<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public List<PsyTransition> getTransitionsList()
    {
        return mTransitionsList;
    }

    public SparseArray<List<PsyTransition>> getTransitionsByFrom()
    {
        return mTransitionsByFrom;
    }

    public int getNumber()
    {
        return mNumber;
    }

    public void setNumber(int number)
    {
        mNumber = number;
    }

    public int getAgeMin()
    {
        return mAgeMin;
    }


    public void setAgeMin(int ageMin)
    {
        mAgeMin = ageMin;
    }


    public int getAgeMax()
    {
        return mAgeMax;
    }


    public void setAgeMax(int ageMax)
    {
        mAgeMax = ageMax;
    }


    public int getEntryPoint()
    {
        return mEntryPoint;
    }


    public void setEntryPoint(int entryPoint)
    {
        mEntryPoint = entryPoint;
    }


    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {

        // No separator is added between the first three values: number 2, min age 5 and max age 9
        // print as "Number: 2AgeMin: 5AgeMax: 9".
        String output = "Number: " + mNumber;

        output += "AgeMin: " + mAgeMin;
        output += "AgeMax: " + mAgeMax;

        // Transitions are numbered from 0 in list order, and the grouped SparseArray is not
        // printed.
        int counter = 0;
        for (PsyTransition transition : mTransitionsList)
        {
            output += "\nTRANSITION " + counter + ":\n";
            output += transition.toString();

            counter++;
        }

        return output;
    }
}
