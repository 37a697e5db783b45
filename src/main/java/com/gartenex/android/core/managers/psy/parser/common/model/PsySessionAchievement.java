/*
 * Wraps one int for the completed session, set at construction and replaceable through the setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsySessionAchievement {
    private int mSessionComplete;

    public PsySessionAchievement(int sessionComplete){
        mSessionComplete = sessionComplete;
    }

    public int getSessionComplete() {
        return mSessionComplete;
    }

    public void setSessionComplete(int sessionComplete) {
        this.mSessionComplete = sessionComplete;
    }

}
