/*
 * Wraps a single int for the color reached. It is set in the constructor and can be replaced later
 * through the setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyColorAchievement {
    private int mColorReached;

    public PsyColorAchievement(int colorReached){
        mColorReached = colorReached;
    }

    public int getColorReached() {
        return mColorReached;
    }

    public void setColorReached(int colorReached) {
        this.mColorReached = colorReached;
    }
}
