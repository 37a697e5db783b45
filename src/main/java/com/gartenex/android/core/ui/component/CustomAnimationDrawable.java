/*
 * Replaces the frame step of AnimationDrawable so that every frame lasts the same time, and
 * setDuration can change that time while the animation runs.
 */
package com.gartenex.android.core.ui.component;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

public class CustomAnimationDrawable extends AnimationDrawable {

    private int mCurrentFrame = 0;
    /**
     * Delay in ms between frames; ConfettiView sets it.
     */
    private volatile int mDuration;

    @Override
    public void run() {
        int numFrames = getNumberOfFrames();
        // Wraps to frame 0 after the last one; with 21 frames, index 20 goes back to 0.
        mCurrentFrame++;
        if (mCurrentFrame >= numFrames) {
            mCurrentFrame = 0;
        }

        selectDrawable(mCurrentFrame);
        scheduleSelf(this, SystemClock.uptimeMillis() + mDuration);
    }

    public void setDuration(int duration) {
        mDuration = duration;

        // Drops any pending step so the new delay takes effect at once instead of after the old
        // delay.
        unscheduleSelf(this);
        selectDrawable(mCurrentFrame);
        scheduleSelf(this, SystemClock.uptimeMillis() + mDuration);
    }
}
