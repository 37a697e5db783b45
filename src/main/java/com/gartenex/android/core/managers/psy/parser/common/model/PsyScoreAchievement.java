/*
 * Wraps one float score improvement, set at construction and replaceable through the setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyScoreAchievement {
    private float mScoreImprovement;

    public PsyScoreAchievement(float scoreImprovement){
        mScoreImprovement = scoreImprovement;
    }

    public float getScoreImprovement() {
        return mScoreImprovement;
    }

    public void setScoreImprovement(float scoreImprovement) {
        this.mScoreImprovement = scoreImprovement;
    }

}
