/*
 * Scroller that forces every scroll to last a fixed duration chosen at construction, whatever
 * duration the caller asks for.
 */
package com.gartenex.android.core.ui.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableSpeedScroller extends Scroller {

    /**
     * Default in milliseconds, used when no duration is passed to the constructor.
     */
    private static final int SCROLL_DURATION = 500;

    private int mScrollDuration = SCROLL_DURATION;

    public AdjustableSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public AdjustableSpeedScroller(Context context, Interpolator interpolator, int scrollDuration) {
        super(context, interpolator);
        mScrollDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is dropped in favour of mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

}
