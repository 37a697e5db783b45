/*
 * Draws a row of ProgressWheel tabs, one per page of a ViewPager whose adapter must be a
 * LevelProgressViewPagerAdapter. setViewPager builds the tabs from the adapter data, records the
 * last level with progress 100, and registers the indicator as the pager's page-change listener.
 * onMeasure and onLayout split the width into equal cells with a gap, and onDraw joins the tab
 * centers with a connector line. onPageSelected scales the old tab down and the new tab up when an
 * animation duration is set. A tab click moves the pager and is then passed on to an optional
 * delegate.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.adapter.LevelProgressViewPagerAdapter;

/**
 * Shows a progress wheel for each level page, joined by a connector line that is filled up to the
 * level after the last completed one.
 */

public class LevelProgressPageIndicator extends ViewGroup implements View.OnClickListener, PageIndicator {
    /**
     * One stroke paint serves both the base connector and its fill; the color is set before each
     * line is drawn.
     */
    private final Paint mConnectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private int mConnectorColor;
    private int mConnectorFillColor;
    /**
     * Share of each cell left as gap; at 0.25 a child may take at most 75% of its cell.
     */
    private float mGapMultiplier = 0.25f;
    private boolean mIsSmoothScrollingEnabled = true;
    private int mAnimationDuration;
    private float mAnimationScaleFactor;

    /**
     * -1 means nothing is completed, so the fill runs from child 0 to itself and has no length.
     */
    private int mLastCompletedLevel = -1; // 0-based index
    private int mSelectedTabIndex = -1; // 0-based index
    private ProgressWheel mSelectedTab;
    private View.OnClickListener mOnClickListenerDelegate;
    /**
     * Style resource passed to every ProgressWheel; -1 when the attribute is missing or no attrs
     * are given.
     */
    private int mTabStyle;

    public LevelProgressPageIndicator(Context context) {
        super(context);
        applyStyle(context, null);
    }

    public LevelProgressPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public LevelProgressPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context, attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        // A ViewGroup skips onDraw by default, and the connector lines need it.
        setWillNotDraw(false);
        // Without attrs the duration stays 0, which turns off the selection animations in
        // onPageSelected.
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LevelProgressPageIndicator,
                    0, 0);

            mConnectorPaint.setStrokeWidth(typedArray.getDimension(R.styleable.LevelProgressPageIndicator_connectorWidth, 0f));
            mConnectorColor = typedArray.getColor(R.styleable.LevelProgressPageIndicator_connectorColor, 0);
            mConnectorFillColor = typedArray.getColor(R.styleable.LevelProgressPageIndicator_connectorFillColor, 0);
            mAnimationDuration = typedArray.getInteger(R.styleable.LevelProgressPageIndicator_animationDuration, 0);
            mAnimationScaleFactor = typedArray.getFloat(R.styleable.LevelProgressPageIndicator_animationScaleFactor, 0);
            mTabStyle = typedArray.getResourceId(R.styleable.LevelProgressPageIndicator_tabStyle, -1);

            typedArray.recycle();
        }
        mConnectorPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if(childCount == 0) {
            setMeasuredDimension(View.resolveSize(0, widthMeasureSpec), View.resolveSize(0, heightMeasureSpec));
        } else {
            // Example: width 400, padding 20 and 20, 4 children gives a cell of 90 and a child
            // limit of 67, since 0.75 × 90 = 67.5 is truncated.
            int cellWidth = (View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / childCount;
            int measurementSpec = (int) ((1 - mGapMultiplier) * cellWidth);
            // Adds height so a tab scaled up by the larger of the scale factor and the gap
            // multiplier still fits. A 67-pixel child with scale factor 0.3 needs about 87 plus
            // padding.
            final float selectedChildDelta = Math.max(mAnimationScaleFactor, mGapMultiplier);

            float preferredWidth = getPaddingLeft() + getPaddingRight();
            float preferredHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(measurementSpec, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(measurementSpec, MeasureSpec.AT_MOST));
                preferredWidth += child.getMeasuredWidth() + (cellWidth * mGapMultiplier);
                // Assigned, not summed, on each pass, so the last child's height sets the
                // preferred height.
                preferredHeight = (child.getMeasuredHeight() * (1 + selectedChildDelta)) + getPaddingTop() + getPaddingBottom();
            }
            setMeasuredDimension(View.resolveSize((int)preferredWidth, widthMeasureSpec), View.resolveSize((int)preferredHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int freeSpaceWidth = width - getPaddingLeft() - getPaddingRight();
        int cellWidth = freeSpaceWidth / childCount;
        // With a cell of 90 the gap is 22.
        int gap = (int) (cellWidth * mGapMultiplier);
        int requiredWidth = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setPadding(2, 2, 2, 2);
            requiredWidth += child.getMeasuredWidth() + gap;
        }

        // Centers the row in the free space. Example: free space 360 and 4 children of 67 plus a
        // gap of 22 make 356, so the row starts 2 pixels after the left padding.
        float childLeft = (int)(getPaddingLeft() + (freeSpaceWidth - requiredWidth) / 2f);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Half a gap goes on each side of a child, so neighbours sit one full gap apart.
            childLeft += (gap / 2);
            // Centers the child vertically inside the padded height.
            int top = (getHeight() - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) >> 1;
            top += getPaddingTop();
            child.layout((int)childLeft, top, (int)childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth() + (gap / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = getChildCount();
        if (childCount > 1) {
            mConnectorPaint.setColor(mConnectorColor);
            // Same vertical middle used for the children, so the line runs through their centers.
            int y = (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1;
            y += getPaddingTop();
            int startX = (getChildAt(0).getLeft() + getChildAt(0).getRight()) >> 1;
            int endX = (getChildAt(childCount - 1).getLeft() + getChildAt(childCount - 1).getRight()) >> 1;
            canvas.drawLine(startX, y, endX, y, mConnectorPaint);

            // The fill ends at the center of the tab after the last completed level. Example: last
            // completed 1 fills from the center of child 0 to the center of child 2.
            if (mLastCompletedLevel + 1 < childCount) {
                startX = (getChildAt(0).getLeft() + getChildAt(0).getRight()) >> 1;
                endX = (getChildAt(mLastCompletedLevel + 1).getLeft() + getChildAt(mLastCompletedLevel + 1).getRight()) >> 1;
                mConnectorPaint.setColor(mConnectorFillColor);
                canvas.drawLine(startX, y, endX, y, mConnectorPaint);
            }
        }
    }

    @Override
    public void  setViewPager(ViewPager view) {
        // Passing the same pager again is a no-op, so its tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        // Detaches from the previous pager so it stops calling this indicator.
        if (mViewPager != null) {
            //noinspection deprecation
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        // Tabs, the selection and the completion marker are all rebuilt from the new adapter.
        removeAllViews();
        mSelectedTab = null;
        mLastCompletedLevel = -1;
        // The adapter is cast without a check, so it must be a LevelProgressViewPagerAdapter.
        LevelProgressViewPagerAdapter adapter = (LevelProgressViewPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TrainingLevel data = adapter.getData(i);
            // The highest index with progress 100 wins, even if earlier levels are not complete.
            if(data.getProgress() == 100) {
                mLastCompletedLevel = i;
            }
            ProgressWheel tab = new ProgressWheel(getContext(), mTabStyle);
            tab.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Locked or blocked levels show a lock image instead of their 1-based number.
            if(data.isLocked() || data.isBlocked() ) {
                tab.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_lock));
            } else {
                tab.setText(String.valueOf(i + 1));
            }
            tab.setProgress(data.getProgress());
            // The tag holds the level's data for click handlers.
            tab.setTag(data);
            tab.setOnClickListener(this);
            addView(tab);
        }
        // Marks tab 0 as selected, whatever item the pager currently shows.
        onPageSelected(0);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Rebuilds first; the pager then reports the new item through onPageSelected.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item, mIsSmoothScrollingEnabled);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the range check, so getSelectedTabIndex returns the raw position.
        mSelectedTabIndex = position;
        if (mViewPager == null || position < 0 || position >= mViewPager.getAdapter().getCount()) return;
        ProgressWheel tabToSelect = (ProgressWheel) getChildAt(position);
        LevelProgressViewPagerAdapter adapter = (LevelProgressViewPagerAdapter) mViewPager.getAdapter();
        // With a duration of 0 only the selected-tab reference changes; no tab content is altered.
        if (mAnimationDuration > 0) {
            if (mSelectedTab != null) {
                // A locked tab shows its number while selected, so the lock image goes back when
                // it is deselected.
                if(adapter.getData(indexOfChild(mSelectedTab)).isLocked() || adapter.getData(indexOfChild(mSelectedTab)).isBlocked()) {
                    mSelectedTab.setText(null);
                    mSelectedTab.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_lock));
                }
                // A scale-up still running is cancelled, and the wheel's progress is set back to
                // the stored value.
                if(mSelectedTab.getAnimation() != null) {
                    mSelectedTab.getAnimation().cancel();
                    mSelectedTab.setProgress(adapter.getData(indexOfChild(mSelectedTab)).getProgress());
                }
                mSelectedTab.startAnimation(getScaleDownAnimation());
            }

            // The selected tab always shows its number, even when the level is locked.
            tabToSelect.setImage(null);
            tabToSelect.setText(String.valueOf(position + 1));
            // Runs the scale-up together with the wheel's progress animation built from 0 to its
            // current progress.
            tabToSelect.startAnimation(getScaleUpAnimation(tabToSelect.getProgressAnimation(new Pair<>(0, tabToSelect.getProgress()))));
        }

        mSelectedTab = tabToSelect;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // not implemented
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not implemented
    }

    @Override
    public void onClick(View v) {
        // The tapped child's index becomes the pager item; the pager then calls onPageSelected.
        setCurrentItem(indexOfChild(v));
        if (mOnClickListenerDelegate != null) {
            mOnClickListenerDelegate.onClick(v);
        }
    }

    private Animation getScaleUpAnimation(Animation progressAnimation) {
        // A shared interpolator applies the linear timing to both the scale and the progress
        // animation.
        AnimationSet animationSet = new AnimationSet(true);
        final Animation scaleAnimation = new ScaleAnimation(
                1.0f, 1 + mAnimationScaleFactor,
                1.0f, 1 + mAnimationScaleFactor,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        if(progressAnimation != null) {
            animationSet.addAnimation(progressAnimation);
        }
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(mAnimationDuration);
        // Keeps the enlarged size after the animation ends, until the scale-down runs.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        return animationSet;
    }

    private Animation getScaleDownAnimation() {
        // Reverses the scale-up, from 1 + factor back to normal size around the center.
        final Animation scaleAnimation = new ScaleAnimation(
                1 + mAnimationScaleFactor, 1.0f,
                1 + mAnimationScaleFactor, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(mAnimationDuration);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);

        return scaleAnimation;
    }

    public void setSmoothScrollingEnabled(boolean isSmoothScrollingEnable) {
        this.mIsSmoothScrollingEnabled = isSmoothScrollingEnable;
    }

    public void setOnClickListenerDelegate(View.OnClickListener listener) {
        this.mOnClickListenerDelegate = listener;
    }

    public int getSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    /**
     * Left empty, so outside listeners are ignored; the indicator uses the pager's listener slot
     * itself.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }
}
