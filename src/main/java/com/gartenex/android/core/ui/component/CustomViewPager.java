/*
 * View pager whose swiping can be switched off at runtime by a flag that is checked on every touch
 * event.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean mIsSwipingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, returning false here and in onInterceptTouchEvent means the pager
        // neither scrolls nor takes touches from its children.
        return mIsSwipingEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsSwipingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    public void setSwipingEnabled(boolean isSwipingEnabled) {
        mIsSwipingEnabled = isSwipingEnabled;
    }
}
