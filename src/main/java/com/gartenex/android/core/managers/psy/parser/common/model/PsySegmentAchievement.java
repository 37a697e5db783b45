/*
 * Wraps one int for the completed segment, set at construction and replaceable through the setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsySegmentAchievement {
    private int mSegmentComplete;

    public PsySegmentAchievement(int segmentComplete){
        mSegmentComplete = segmentComplete;
    }

    public int getSegmentComplete() {
        return mSegmentComplete;
    }

    public void setSegmentComplete(int segmentComplete) {
        this.mSegmentComplete = segmentComplete;
    }
}
