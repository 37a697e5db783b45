package com.gartenex.android.core.ui.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartenex.android.R;

/**
 * The level progress bar of a training or vision-test session. The layout that declares it gives
 * it a child with the id progress_complete, the filled part, whose width is the progress share of
 * the bar's width. A title is shown centred on top.
 */
public class TrainingSessionProgressBar extends FrameLayout {

    private static final int TITLE_TEXT_SIZE_SP = 14;
    private static final int TITLE_TEXT_COLOR = 0xFF212121;

    private final TextView mTitleView;
    private View mProgressView;
    /**
     * The progress that is set, and the progress that is drawn, which trails it while animating.
     */
    private int mProgress;
    private int mShownProgress;
    private ValueAnimator mAnimator;

    public TrainingSessionProgressBar(Context context) {
        this(context, null);
    }

    public TrainingSessionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrainingSessionProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine();
        mTitleView.setTextColor(TITLE_TEXT_COLOR);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressView = findViewById(R.id.progress_complete);
        // The title was added before the children from XML, so it is moved above them.
        mTitleView.bringToFront();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Sets the progress in percent, 0 to 100, at once.
     */
    public void setProgress(int progress) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = Math.max(0, Math.min(100, progress));
        setShownProgress(mProgress);
    }

    /**
     * Fills the bar from empty up to the current progress over the given number of milliseconds.
     */
    public void animateProgress(int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(0, mProgress);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setShownProgress((Integer) animator.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setShownProgress(int progress) {
        mShownProgress = progress;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mProgressView == null || mProgressView.getVisibility() == GONE) {
            return;
        }
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        int fullWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - params.leftMargin
                - params.rightMargin;
        int width = Math.max(0, fullWidth) * mShownProgress / 100;
        mProgressView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mProgressView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
