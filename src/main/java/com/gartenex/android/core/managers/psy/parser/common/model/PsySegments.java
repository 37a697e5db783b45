/*
 * Holds the list of PsySegment entries together with a current marker. toString shows both.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.ArrayList;
import java.util.List;

public class PsySegments{
    /**
     * Starts as an empty list, and setSegments swaps in the caller's list itself.
     */
    private List<PsySegment> mSegments = new ArrayList<>();
    /**
     * Defaults to -1 until setCurrent is called, which separates "not set" from 0.
     */
    private int mCurrent = -1;

    public List<PsySegment> getSegments() {
        return mSegments;
    }

    public void setSegments(List<PsySegment> segments) {
        this.mSegments = segments;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        this.mCurrent = current;
    }

    @Override
    public String toString() {
        // The list part relies on List.toString, which calls each PsySegment.toString. The
        // multi-line segment texts therefore appear inside the brackets.
        return "PsySegments{" +
                "mCurrent=" + mCurrent +
                ", mSegments=" + mSegments +
                '}';
    }
}
