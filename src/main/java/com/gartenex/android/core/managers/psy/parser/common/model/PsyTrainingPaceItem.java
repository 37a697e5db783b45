/*
 * Represents one pace entry: an id used by getItemById, a pace level from the enum in
 * PsyTrainingPaceDict, and an integer value that getItemByValue matches on.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyTrainingPaceItem {

    private int mId;
    private PsyTrainingPaceDict.PsyTrainingPaceEnum mPaceEnum;
    private int mValue;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public PsyTrainingPaceDict.PsyTrainingPaceEnum getPaceEnum() {
        return mPaceEnum;
    }

    public void setPaceEnum(PsyTrainingPaceDict.PsyTrainingPaceEnum paceEnum) {
        mPaceEnum = paceEnum;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }
}
